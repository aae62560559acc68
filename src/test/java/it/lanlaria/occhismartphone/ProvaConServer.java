/*
 * Shared base for the Robolectric tests. A static block starts one StubServer per JVM and
 * publishes its base address in occhi.server before any test builds an activity. A failed start
 * surfaces as an IllegalStateException. attendi waits for asynchronous work.
 */
package it.lanlaria.occhismartphone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Base of the tests: the stub server runs on a free port and occhi.server points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaConServer {

	static final StubServer server;

	static {
		try {
			server = StubServer.start(0, StubServer.DATI);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("occhi.server", server.getBase());
	}

	/**
	 * Runs the main looper (and its clock) until condizione holds, for at most 15 s.
	 */
	static void attendi(BooleanSupplier condizione) {
		long fine = System.currentTimeMillis() + 15000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("condition not met in time");
			// Moving the looper's clock 100 ms lets delayed posts run. The real 20 ms sleep lets
			// background threads, such as HTTP reads, make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

}
