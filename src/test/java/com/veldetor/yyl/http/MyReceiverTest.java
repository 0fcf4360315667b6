/*
 * Checks how MyReceiver posts to a backend and reads the reply, against a local HTTP server set up
 * for each test. The server always returns one JSON object; only the path /down changes the status
 * to 500. The first test expects a 200 reply to be readable as element 0 of an array. The second
 * expects a non-200 reply to report failure and leave the source empty, even though a body was
 * sent.
 */
package com.veldetor.yyl.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

/** How every backend reply is read: the JSON array that DataAnalysis takes element 0 of. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private HttpServer server;

	@Before
	public void answer() throws IOException {
		// Port 0 lets the system choose a free port, so tests running side by side do not collide;
		// post reads the actual port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean down = exchange.getRequestURI().getPath().equals("/down");
				// A single JSON object, not an array, so the getJSONObject(0) in the first test
				// shows the reply is wrapped into an array.
				byte[] body = "{\"returnCode\":\"100\",\"returnDesc\":\"ok\"}".getBytes("UTF-8");
				// The same body goes out with both statuses, so an empty source on /down comes
				// from the status, not from a missing body.
				exchange.sendResponseHeaders(down ? 500 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, so the next test's server starts fresh.
		server.stop(0);
	}

	/**
	 * Both tests configure the receiver identically, so only the path changes what the server
	 * answers.
	 */
	private MyReceiver post(String path) {
		MyReceiver receiver = new MyReceiver("http://127.0.0.1:" + server.getAddress().getPort() + path);
		receiver.setPostMethod("getVersion");
		receiver.setPublicParameter(RuntimeEnvironment.getApplication());
		receiver.setPostParams();
		return receiver;
	}

	@Test
	public void aSingleObjectReplyIsWrappedIntoTheArray() throws Exception {
		MyReceiver receiver = post("/clientapi/dataService");
		assertTrue(receiver.connectPost());
		assertEquals("100", receiver.getJSONObject(0).getString("returnCode"));
	}

	@Test
	public void aReplyOtherThan200IsAFailureWithNothingToRead() {
		MyReceiver receiver = post("/down");
		assertFalse(receiver.connectPost());
		// A length of 0 means the reply body was discarded on a non-200 status, not kept as
		// content.
		assertEquals(0, receiver.getSource().length());
	}
}
