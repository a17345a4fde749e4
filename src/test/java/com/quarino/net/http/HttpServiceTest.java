/*
 * Runs HttpService's GET and POST calls against an in-process JDK HttpServer guarded by basic
 * authentication. The server echoes the method and request body on /ok and answers 404 on any
 * other path, so each assertion reads back what the client sent. start() builds the server on a
 * system-chosen port and a config pointing at it with matching credentials. stop() shuts the
 * server down after each test.
 */
package com.quarino.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quarino.monitor.ProcessMonitorTest.Counter;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

public class HttpServiceTest {
	private HttpServer server;
	private HttpConfig config;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress() to build
		// the URL.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// echoes the method and the body; only "/ok" exists
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestMethod() + ":" + IOUtils.toString(exchange.getRequestBody(), "UTF-8")).getBytes("UTF-8");
			boolean found = exchange.getRequestURI().getPath().equals("/ok");
			// A length of -1 tells the JDK server that the 404 response has no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(found ? body : new byte[0]);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("test") {
			public boolean checkCredentials(String _user, String _password) {
				return "user".equals(_user) && "secret".equals(_password);
			}
		});
		server.start();
		config = new HttpConfig();
		config.setUrl("http://localhost:" + server.getAddress().getPort() + "/ok");
		config.setRequiredAuthentication(true);
		config.setAuthenticationUser("user");
		config.setAuthenticationPassword("secret");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostWithBasicAuthAndANon200StatusFails() throws Exception {
		assertEquals("GET:", new String(HttpService.doGet(config), "UTF-8"));
		// The parameter map is sent as the request body, so the echo reads a=1.
		assertEquals("POST:a=1", new String(HttpService.doPost(config, null, Collections.<String, Object>singletonMap("a", "1")), "UTF-8"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Counter monitor = new Counter();
		// The streaming doPost writes the response into out and returns null. The monitor receives
		// the 8 bytes of POST:abc and exactly one end() call.
		assertEquals(null, HttpService.doPost(config, "abc".getBytes("UTF-8"), out, monitor));
		assertEquals("POST:abc", out.toString("UTF-8"));
		assertEquals(8, monitor.progress);
		assertEquals(1, monitor.ends);

		config.setUrl(config.getUrl().replace("/ok", "/missing"));
		try {
			HttpService.doGet(config);
			fail("404 must raise HttpServiceException");
		} catch (HttpServiceException e) {
			// The exception message must start with the status code that was received.
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP STATUS CODE 404"));
		}
	}
}
