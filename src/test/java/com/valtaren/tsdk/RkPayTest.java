/*
 * Pays through RkCommplatform.rkPay from a signed-in game. @Before starts the game and signs in as
 * payer so the order has a user. Each test then queues or omits a payment answer and checks either
 * the order the backend recorded or the text the pay callback produced.
 */
package com.valtaren.tsdk;

import static com.veltelix.example.ExampleSession.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.downjoy.Downjoy;
import com.sun.net.httpserver.HttpServer;
import com.valtaren.net.NetConstants;
import com.veltelix.example.ExampleSession;
import com.veltelix.example.GameActivity;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RkPayTest {
	private GameActivity game;

	@Before
	public void signIn() throws Exception {
		game = ExampleSession.startGame().get();
		game.channel.onLogin(false);
		ExampleSession.signIn("payer");
	}

	@Test
	public void orderOpensThePaymentAndPaidReachesTheCallback() throws Exception {
		Downjoy.answerNextPayment(Downjoy.PAID);
		String result = pay(game, 6);
		Map<String, String> order = ExampleSession.backend().lastFields("/make/order");
		// uid is the sign-in name, gid 1024 is RK_GAMEID from the manifest, and the float price 6
		// arrives as 6.0.
		assertEquals(List.of("payer", "1024", "19", "downjoy", "gem60", "60 gems", "6.0", "s1", "hero@s1"),
				List.of(order.get("uid"), order.get("gid"), order.get("plat"), order.get("channel"), order.get("productId"),
						order.get("productName"), order.get("cpmoney"), order.get("cpserver"), order.get("cpext")));
		assertEquals("{\"Role_Id\":\"77\",\"Server_Name\":\"s1\"}", order.get("cpgameinfo"));
		String oid = result.substring("paid ".length());
		// The backend's order id must reach the payment dialog, so the order is placed before the
		// dialog opens.
		assertTrue(ExampleSession.logs(Downjoy.TAG).contains("openPaymentDialog 6.0 60 gems " + oid));
	}

	@Test
	public void refusedUnpaidAndCancelledPayments() throws Exception {
		// the backend refuses an order without a positive amount
		assertEquals("failed: fail", pay(game, 0));
		// A valid order with no queued payment answer still ends in failure.
		assertEquals("failed: fail", pay(game, 6));
		Downjoy.answerNextPayment(103);
		assertEquals("cancelled", pay(game, 6));
	}

	@Test
	public void ordersWithNoAnswerOrAnAnswerWithoutContentFail() throws Exception {
		NetConstants.orderUrl = ExampleSession.unreachable("/make/order");
		assertEquals("failed: fail", pay(game, 6));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// An answer of rc 0 with no content still counts as a failure.
			byte[] body = "{\"rc\":\"0\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		NetConstants.orderUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/make/order";
		assertEquals("failed: fail", pay(game, 6));
		// The next backend() call, from any later @Before, restores orderUrl.
		server.stop(0);
	}
}
