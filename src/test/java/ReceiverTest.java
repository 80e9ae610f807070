/*
 * Tests the Receiver program by running it as a child JVM, sending it loopback multicast datagrams
 * and reading its standard output and error. Each test's start call sets p, which stop destroys
 * afterwards.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ReceiverTest {
	private Process p;
	/**
	 * Volatile so the sender thread sees the main thread's switch from "first" to " second\t".
	 */
	private volatile String msg = "first";

	private void start(String... args) throws Exception {
		ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "Receiver");
		Collections.addAll(b.command(), args);
		p = b.start();
	}

	private static BufferedReader lines(InputStream in) {
		return new BufferedReader(new InputStreamReader(in));
	}

	@After
	public void stop() {
		p.destroy();
	}

	@Test(timeout = 20000)
	public void printsEachDatagramFromLoopback() throws Exception {
		NetworkInterface lo = NetworkInterface.getByName("lo");
		// Receiver takes the loopback interface's position in the enumerated interface list, not
		// its name.
		start(String.valueOf(Collections.list(NetworkInterface.getNetworkInterfaces()).indexOf(lo)));
		try (MulticastSocket s = new MulticastSocket()) {
			s.setNetworkInterface(lo);
			// TTL 0 keeps the datagrams on this host.
			s.setTimeToLive(0);
			// Resends every 100 ms, so datagrams sent before Receiver joins the group don't stall
			// the test. The loop ends once send throws after the socket closes.
			new Thread(() -> {
				try {
					while (true) {
						byte[] b = msg.getBytes();
						s.send(new DatagramPacket(b, b.length, InetAddress.getByName("228.4.5.6"), 4242));
						Thread.sleep(100);
					}
				} catch (Exception e) {
				}
			}).start();
			BufferedReader out = lines(p.getInputStream());
			assertEquals("Received: first", out.readLine());
			msg = " second\t";
			String line;
			// Skips lines from "first" datagrams still in flight. The test expects Receiver to
			// strip the surrounding whitespace from " second\t".
			while ((line = out.readLine()).equals("Received: first")) {
			}
			assertEquals("Received: second", line);
		}
	}

	@Test(timeout = 20000)
	public void reportsArgumentErrors() throws Exception {
		start();
		// With no argument, Receiver should print usage to stdout and exit with status 1.
		assertEquals("USAGE: java -jar Receiver.jar IfID", lines(p.getInputStream()).readLine());
		p.waitFor(10, TimeUnit.SECONDS);
		assertEquals(1, p.exitValue());
		// Reassigns p, so stop destroys only this second process.
		start("x");
		assertEquals("Couldn't initialize multicast socket.", lines(p.getErrorStream()).readLine());
	}
}
