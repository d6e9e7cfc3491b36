/*
 * Records each request as method, path and query or posted form before answering; lastFields
 * returns the newest record that begins with the given path plus ?. Order ids count up from 1001
 * across every test sharing the server, and empty answers go out with no body (length -1).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's backend, which is not here: a small HTTP server on 127.0.0.1 that
 * answers from what it is sent. /login/ checks that uid and sid are given, /make/order opens an
 * order for a uid, a productId and a positive cpmoney; every other path (BI events, crash
 * reports) is answered 200. Each request is recorded.
 */
public class GameBackend implements HttpHandler {
	private final HttpServer server;
	private final List<String> received = new ArrayList<String>();
	private final AtomicInteger orders = new AtomicInteger(1000);

	private GameBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a backend on a free port. */
	public static GameBackend start() throws IOException {
		return new GameBackend();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Each request so far, as "METHOD path?fields" with the query or the posted form. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/** The decoded fields of the last request on path, or null when none came. */
	public synchronized Map<String, String> lastFields(String path) {
		for (int i = received.size() - 1; i >= 0; i--) {
			String request = received.get(i).split(" ", 2)[1];
			if (request.startsWith(path + "?")) {
				return fields(request.substring(path.length() + 1));
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String sent = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			sent = read(exchange.getRequestBody());
		}
		synchronized (this) {
			received.add(exchange.getRequestMethod() + " " + path + "?" + (sent == null ? "" : sent));
		}
		Map<String, String> fields = fields(sent);
		String answer = "";
		try {
			if (path.equals("/login/")) {
				answer = new JSONObject().put("rc", given(fields, "uid") && given(fields, "sid") ? "0" : "1").toString();
			} else if (path.equals("/make/order")) {
				answer = order(fields);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String order(Map<String, String> fields) throws JSONException {
		float money = 0;
		try {
			money = Float.parseFloat(fields.get("cpmoney"));
		} catch (RuntimeException e) {
			// no amount: the order is refused below
		}
		if (!given(fields, "uid") || !given(fields, "productId") || !(money > 0)) {
			return new JSONObject().put("rc", "1").toString();
		}
		JSONObject content = new JSONObject().put("amount", money).put("oid", String.valueOf(orders.incrementAndGet()));
		return new JSONObject().put("rc", "0").put("content", content).toString();
	}

	private static boolean given(Map<String, String> fields, String name) {
		return fields.get(name) != null && !fields.get(name).isEmpty();
	}

	private static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded == null) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				try {
					fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
				} catch (IOException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return fields;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
