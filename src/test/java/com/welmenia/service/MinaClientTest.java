/*
 * Connects a MinaClient to a loopback ServerSocket and counts the sessionOpened calls its
 * MinaIConnect handler gets, expecting exactly one.
 */
package com.welmenia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IdleStatus;
import org.junit.Test;

/** The control link's client tells its handler once of each session it opens. */
public class MinaClientTest {
	@Test
	public void aConnectionIsOpenedOnce() throws Exception {
		AtomicInteger opened = new AtomicInteger();
		MinaClient client = new MinaClient((byte) 0, (byte) 0);
		client.setConnectHandle(new MinaIConnect() {
			public void sessionOpened(MinaClient c) { opened.incrementAndGet(); }
			public void sessionIdle(MinaClient c, IdleStatus s) { }
			public void sessionClosed(MinaClient c) { }
			public void messageSent(MinaClient c, Object m) { }
			public void messageReceived(MinaClient c, Object m) { }
		});
		// Port 0 picks a free port, and a backlog of 1 is enough for the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket unused = connectAndAccept(client, server)) {
			// Gives MINA's I/O threads time to deliver any further open event before the count is
			// checked.
			Thread.sleep(300);
			assertEquals(1, opened.get());
		} finally {
			client.close(true);
		}
	}

	private static Socket connectAndAccept(MinaClient client, ServerSocket server) throws Exception {
		// connect must report success before accept, which then takes the client's pending
		// connection from the backlog.
		assertTrue(client.connect(server.getInetAddress().getHostAddress(), server.getLocalPort()));
		return server.accept();
	}
}
