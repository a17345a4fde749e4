/*
 * Starts one HTTP server resource on a free port for the whole class and binds event producers to
 * named contexts on it. Each request to a context becomes an event handed to a node lambda, and
 * that lambda writes the answer. A SOAP producer publishes a service class whose methods fire
 * events and return the response the node set. A servlet producer gives the node the raw exchange
 * to write headers and body. Each test stops its producer in a finally block, and every test uses
 * its own context, because all of them share the same server.
 */
package com.quarino.fpm.resources.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.jws.WebService;
import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lynxit.fpm.nodes.OutputConnectable;
import com.quarino.fpm.echo.Echo;
import com.quarino.fpm.echo.EchoService;
import com.quarino.fpm.resources.httpserver.events.HttpEventProducerSupport;
import com.quarino.fpm.resources.httpserver.events.servlet.ServletEvent;
import com.quarino.fpm.resources.httpserver.events.servlet.ServletEventProducer;
import com.quarino.fpm.resources.httpserver.events.webservices.WSEventAdapter;
import com.quarino.fpm.resources.httpserver.events.webservices.WSEventFactory;
import com.quarino.fpm.resources.httpserver.events.webservices.WSEventProducer;
import com.quarino.webservices.WSHandler;
import com.quarino.webservices.WSLoggerHandler;

/**
 * Requests to contexts of the engine's HTTP server become events that a node answers.
 */
public class HttpEventProducersTest {
	private static HttpServerResource server;
	private static String url;

	/**
	 * The SOAP producer publishes this class. Each echo call fires an "echo" event with the text
	 * as its request and returns the WSResponse the node set, so the reply comes from the flow and
	 * not from this class; the cast needs the node to set a String.
	 */
	@WebService(endpointInterface = "com.quarino.fpm.echo.Echo", serviceName = "EchoService", portName = "EchoPort", targetNamespace = Echo.NS)
	public static class EchoEvents extends WSEventFactory implements Echo {
		public EchoEvents(WSEventProducer _producer, Class<WSHandler> _handler) {
			super(_producer, _handler);
		}

		public String echo(String _text) {
			return (String) fireEvent("echo", _text).getWSResponse();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new HttpServerResource("httpServer");
		// Port 0 makes the OS choose a free port; the socket is closed by try-with-resources
		// before init, leaving that port for the server to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			server.setEndPointPort(free.getLocalPort());
		}
		server.init();
		// Base URL that every test appends its context path to.
		url = "http://localhost:" + server.getEndPointPort();
	}

	@AfterClass
	public static void stopServer() {
		server.terminate();
	}

	/**
	 * Binds the producer to the shared server under the context and connects the answering node,
	 * all before start(), which is the last call.
	 */
	private static void start(HttpEventProducerSupport<?> _producer, String _context, OutputConnectable<Object> _node) throws Exception {
		_producer.setHttpContextBinding(server);
		_producer.setContextName(_context);
		_producer.connectNodeToOut(_node);
		_producer.start();
	}

	@Test
	public void soapCallsBecomeEventsAnsweredByTheFlow() throws Exception {
		WSEventProducer producer = new WSEventProducer("wsEvents");
		producer.setServiceClass(EchoEvents.class);
		producer.setHandlerClass(WSLoggerHandler.class);
		start(producer, "/echo", _event -> {
			WSEventAdapter event = (WSEventAdapter) _event;
			// The answer joins the operation name and the first request argument, so echo("hi")
			// returns "echo hi".
			event.setWSResponse(event.getOperation() + " " + event.getWSRequest()[0]);
		});
		try {
			// The client is built from the WSDL that the producer publishes at its context.
			Echo port = new EchoService(new URL(url + "/echo?wsdl"), new QName(Echo.NS, "EchoService")).getEchoPort();
			assertEquals("echo hi", port.echo("hi"));
		} finally {
			producer.stop();
		}
	}

	@Test
	public void plainRequestsBecomeEventsAnsweredByTheFlow() throws Exception {
		ServletEventProducer producer = new ServletEventProducer("plainEvents");
		start(producer, "/plain", _event -> {
			ServletEvent event = (ServletEvent) _event;
			// For "/plain?a=1" the method is GET and the query "a=1", so the body is "GET a=1";
			// the length given to sendResponseHeaders matches the bytes written, and close ends
			// the exchange.
			byte[] body = (event.getRequestMethod() + " " + event.getRequestURI().getQuery()).getBytes("UTF-8");
			event.sendResponseHeaders(200, body.length);
			event.getResponseBody().write(body);
			event.close();
		});
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "/plain?a=1").openConnection();
			assertEquals("GET a=1", IOUtils.toString(connection.getInputStream(), "UTF-8"));
		} finally {
			producer.stop();
		}
	}

	@Test
	public void soapCallsAreAnsweredAtOnce() throws Exception {
		WSEventProducer producer = new WSEventProducer("wsEventsAtOnce");
		producer.setServiceClass(EchoEvents.class);
		producer.setHandlerClass(WSLoggerHandler.class);
		// each call is answered only once both calls have reached the flow
		CountDownLatch both = new CountDownLatch(2);
		start(producer, "/echoAtOnce", _event -> {
			// Each event counts down and then waits up to 5 seconds for the other one. await
			// returns true only if both calls reached the flow together, so a producer that served
			// calls one after the other would make the first answer "false" after the timeout.
			both.countDown();
			((WSEventAdapter) _event).setWSResponse(String.valueOf(both.await(5, TimeUnit.SECONDS)));
		});
		// Two client threads keep both calls in flight at the same time.
		ExecutorService clients = Executors.newFixedThreadPool(2);
		try {
			Future<String> first = clients.submit(() -> port("/echoAtOnce").echo("a"));
			Future<String> second = clients.submit(() -> port("/echoAtOnce").echo("b"));
			assertEquals("true", first.get());
			assertEquals("true", second.get());
		} finally {
			// The pool and the producer are shut down even when an assertion fails.
			clients.shutdown();
			producer.stop();
		}
	}

	@Test
	public void soapServiceWithoutAHandlerClass() throws Exception {
		WSEventProducer producer = new WSEventProducer("wsEventsPlain");
		producer.setServiceClass(EchoEvents.class);
		// No handler class is set here, and the service still answers with what the node set.
		start(producer, "/echoPlain", _event -> ((WSEventAdapter) _event).setWSResponse("plain"));
		try {
			assertEquals("plain", port("/echoPlain").echo("hi"));
		} finally {
			producer.stop();
		}
	}

	@Test
	public void pausedProducersStop() throws Exception {
		WSEventProducer soap = new WSEventProducer("wsEventsPaused");
		soap.setServiceClass(EchoEvents.class);
		soap.setHandlerClass(WSLoggerHandler.class);
		ServletEventProducer plain = new ServletEventProducer("plainEventsPaused");
		HttpEventProducerSupport<?>[] producers = { soap, plain };
		for (HttpEventProducerSupport<?> producer : producers) {
			// Each producer gets its own context from its id so the two don't collide on the
			// server; the node does nothing since no request is sent.
			start(producer, "/paused" + producer.getId(), _event -> {
			});
			// Pausing first checks that a paused producer still reaches the stopped state.
			producer.pause();
			producer.stop();
			assertTrue(producer.isStopped());
		}
	}

	/**
	 * Builds a client port for the echo service from the WSDL published under the given context.
	 */
	private static Echo port(String _context) throws Exception {
		return new EchoService(new URL(url + _context + "?wsdl"), new QName(Echo.NS, "EchoService")).getEchoPort();
	}
}
