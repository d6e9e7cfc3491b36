/*
 * Runs CrashService through ExampleSession.reportCrash and reads the errinfo request it sends to
 * the shared backend.
 */
package com.veltelix.tombstone;

import static com.veltelix.example.ExampleSession.reportCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.GameBackend;

import com.veltelix.example.ExampleSession;
import com.veltelix.example.GameActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashServiceTest {
	private GameBackend backend;
	private GameActivity game;

	@Before
	public void startGame() throws Exception {
		backend = ExampleSession.backend();
		game = ExampleSession.startGame().get();
	}

	private long reports() {
		// Counts across the shared log, earlier tests included, so callers compare counts from
		// before and after.
		return backend.received().stream().filter(request -> request.startsWith("GET /lcz/errinfo.jsp?")).count();
	}

	@Test
	public void crashIsParsedAndReported() throws Exception {
		reportCrash(game, ExampleSession.CRASH);
		Map<String, String> report = backend.lastFields("/lcz/errinfo.jsp");
		// The frames lose their leading spaces and are joined by |, with none at the end.
		assertEquals("#00 pc 0004a2f1  libgame.so (Hero::update(float)+33)|#01 pc 0003b1c8  libgame.so (World::tick()+120)"
				+ "|#02 pc 00021f04  libgame.so (Engine::frame()+68)", report.get("errInfo"));
		// The first line's "native crash - " prefix is replaced by "reason: ", and the "cause:"
		// label is dropped.
		assertTrue(report.get("traceback").contains("reason: signal 11 (SIGSEGV), fault addr 0x0\n null pointer in Hero::update \n"));
		assertEquals("C++", report.get("type"));
	}

	@Test
	public void tooShortACrashIsDroppedAndTheServiceStops() throws Exception {
		long before = reports();
		reportCrash(game, "signal 11");
		// No request went out, yet reportCrash returned, so the service still stopped itself.
		assertEquals(before, reports());
	}
}
