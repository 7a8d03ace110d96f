package com.bt.mrc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/TicketingService.java once per test JVM on a free loopback port, with the shipped
 * catalogue or the one named by -Dcatalogue=, and points the app's three addresses at it.
 */
public class StandIn {

	public static synchronized void start() throws Exception {
		// The property is set only after a successful start, so later calls return at once and one
		// service serves the whole JVM.
		if (System.getProperty("mrc.data.url") != null) return;
		int port;
		// Port 0 lets the system choose a free port. The socket is closed so the service can bind
		// the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The stub runs as a single-file source program on the tests' own JDK.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process service = new ProcessBuilder(java, "stubs/TicketingService.java", String.valueOf(port),
				System.getProperty("catalogue", "stubs/catalogue.txt")).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("Ticketing service on")) System.err.println(line);
		// End of output without the ready line means the process has exited.
		if (line == null) throw new IllegalStateException("the ticketing stand-in did not start");
		String base = "http://127.0.0.1:" + port + "/";
		System.setProperty("mrc.data.url", base);
		System.setProperty("mrc.trans.url", base + "doTrans.aspx");
		System.setProperty("mrc.poster.url", base + "posters/");
	}

	/** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The wait is capped at 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling the main looper delivers the results that background tasks posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
		}
	}
}
