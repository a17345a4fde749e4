/*
 * Publishes EchoImpl through a JDK HttpServer on a free local port and builds a
 * WSDLBindingResource from its WSDL. The first test drives a CallWebMethod node whose output,
 * handler and exception exits are lambdas or nodes. Each handler's LogServiceCall is saved through
 * a HibernateStandardSave on DatabaseManager's factory and committed once at the end. A failed
 * call goes to an ExceptionCallWebMethodTemplate that calls the service again and stops the
 * exception. The second test puts Basic authentication on the calls, while the WSDL stays open,
 * and calls the port proxy directly with no handler.
 */
package com.quarino.fpm.nodes.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.hibernate.Session;
import org.junit.Test;

import com.lynxit.fpm.resources.hibernate.HibernateSessionResource;
import com.quarino.TestConfigManager;
import com.quarino.entities.application.logs.LogServiceCall;
import com.quarino.entities.application.logs.LogServiceCallError;
import com.quarino.fpm.echo.Echo;
import com.quarino.fpm.echo.EchoService;
import com.quarino.fpm.nodes.hibernate.HibernateStandardSave;
import com.quarino.fpm.resources.webservices.WSDLBindingResource;
import com.quarino.hbt.utils.DatabaseManager;
import com.quarino.webservices.WSDatabaseHandler;
import com.quarino.webservices.WSHandler;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;

/**
 * A flow calls a local SOAP service; the handler's log row is saved on the handler
 * exit; a failing call goes on to an exception node that calls the service again; the next call
 * logs only its own exchange.
 */
public class CallWebMethodTest {

	/**
	 * endpointInterface makes the published WSDL follow Echo's RPC binding and names. serviceName
	 * and portName match the names EchoService uses.
	 */
	@WebService(endpointInterface = "com.quarino.fpm.echo.Echo", serviceName = "EchoService", portName = "EchoPort", targetNamespace = Echo.NS)
	public static class EchoImpl implements Echo {
		public String echo(String _text) {
			// The exception reaches the client as a SOAP fault whose faultstring is "refused",
			// which the last assertion looks for.
			if (_text.equals("fail"))
				throw new IllegalArgumentException("refused");
			return "echo " + _text;
		}
	}

	@Test
	public void callsTheWebMethodAndSavesTheCallLogs() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		Endpoint endpoint = Endpoint.create(new EchoImpl());
		// The endpoint is published on this server's context rather than at a URL of its own, so
		// its address is this server's.
		endpoint.publish(server.createContext("/echo"));
		server.start();
		try {
			WSDLBindingResource service = new WSDLBindingResource("echoService");
			service.setServiceClassName(EchoService.class.getName());
			service.setWsdlLocation("http://localhost:" + server.getAddress().getPort() + "/echo?wsdl");
			service.setServiceHandlerName(WSDatabaseHandler.class.getName());
			service.init();
			HibernateSessionResource db = new HibernateSessionResource("logsDb");
			// The log rows go through a separate resource, "logsDb", on DatabaseManager's factory.
			// Nothing is committed until the commit after the three calls.
			db.setSessionFactory(DatabaseManager.getSessionFactory());
			HibernateStandardSave save = new HibernateStandardSave();
			save.setDataSource(db);
			save.setUser("flow");

			List<Object> output = new ArrayList<Object>();
			List<WSHandler> handlers = new ArrayList<WSHandler>();
			List<LogServiceCall> logs = new ArrayList<LogServiceCall>();
			CallWebMethod<Object, String> call = new CallWebMethod<Object, String>();
			call.setServiceResource(service);
			call.setMethod("echo");
			// The method is found by its name "echo" and this list of parameter types.
			call.setMethodParamTypes(Collections.<Class>singletonList(String.class));
			call.connectNodeToOutput(output::add);
			// For each call the handler exit receives the handler. Its log is stamped with the
			// test application id, kept in logs, and saved in the still uncommitted session.
			call.connectNodeToHandler(_handler -> {
				handlers.add((WSHandler) _handler);
				LogServiceCall log = ((WSDatabaseHandler) _handler).getLog();
				log.setApplicationId(TestConfigManager.APPLICATION);
				logs.add(log);
				save.process(log);
			});
			ExceptionCallWebMethodTemplate<String> onError = new ExceptionCallWebMethodTemplate<String>() {
				// The retry's parameters are built from the failed message, so "m2" becomes "error
				// of m2", and its response goes into the same output list.
				public Object[] processRequest(Exception _exception, Object _message) {
					return new Object[] { "error of " + _message };
				}

				public void processResponse(Exception _exception, Object _message, String _response, WSHandler _handler) {
					output.add(_response);
				}
			};
			onError.setServiceResource(service);
			onError.setMethod("echo");
			onError.setMethodParamTypes(Collections.<Class>singletonList(String.class));
			// Stopping the exception makes call.process("m2") return normally, so the m3 call
			// still runs.
			onError.setStopExceptionHandling(true);
			call.connectNodeToException(onError);

			call.setMethodParams(Collections.<Object>singletonList("hi"));
			call.process("m1");
			// The handler keeps the raw SOAP XML. The RPC/literal part names "text" and "return"
			// come from Echo's annotations.
			assertTrue(handlers.get(0).getRequest().contains("<text>hi</text>"));
			assertTrue(handlers.get(0).getResponse().contains("<return>echo hi</return>"));
			call.setMethodParams(Collections.<Object>singletonList("fail"));
			call.process("m2");
			call.setMethodParams(Collections.<Object>singletonList("again"));
			call.process("m3");
			db.commitCurrentInstance();

			// The failed call's output is replaced by the retry's response.
			assertEquals(Arrays.asList("echo hi", "echo error of m2", "echo again"), output);
			// ok, fault, ok: each row has its own outcome, request and response
			assertEquals(Arrays.asList(LogServiceCall.class, LogServiceCallError.class, LogServiceCall.class),
					logs.stream().map(Object::getClass).collect(Collectors.toList()));
			assertTrue(logs.get(1).getRequest().contains("<text>fail</text>"));
			// The failed call has no response to record.
			assertNull(logs.get(1).getResponse());
			// The third row holds only its own answer, not text from the earlier failed exchange.
			assertTrue(logs.get(2).getResponse().contains("<return>echo again</return>"));
			Session session = db.getCurrentInstance();
			// count(*) returns a Long, hence 3L. Only the call node's handler saves rows, so the
			// retry adds none.
			assertEquals(3L, session.createQuery("select count(*) from LogServiceCall where method = 'echo'").uniqueResult());
			LogServiceCallError error = (LogServiceCallError) session.createQuery("from LogServiceCallError").uniqueResult();
			assertTrue(error.getStackTrace().contains("<faultstring>refused</faultstring>"));
		} finally {
			// The endpoint and the server are stopped even when an assertion fails, so the port is
			// released.
			endpoint.stop();
			server.stop(0);
		}
	}

	@Test
	public void callsWithBasicAuthenticationAndNoHandler() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		Endpoint endpoint = Endpoint.create(new EchoImpl());
		HttpContext context = server.createContext("/echo");
		// the WSDL is read without credentials, the calls need them
		context.setAuthenticator(new BasicAuthenticator("echo") {
			public Result authenticate(HttpExchange _exchange) {
				// GET requests, which fetch the WSDL, succeed with a principal of empty name.
				// Every other request, such as a SOAP POST, goes through the Basic credential
				// check.
				return _exchange.getRequestMethod().equals("GET") ? new Success(new HttpPrincipal("", "echo")) : super.authenticate(_exchange);
			}

			public boolean checkCredentials(String _user, String _password) {
				// Only the user and password given to the resource below are accepted.
				return _user.equals("flow") && _password.equals("secret");
			}
		});
		endpoint.publish(context);
		server.start();
		try {
			WSDLBindingResource service = new WSDLBindingResource("securedEchoService");
			service.setServiceClassName(EchoService.class.getName());
			service.setWsdlLocation("http://localhost:" + server.getAddress().getPort() + "/echo?wsdl");
			service.setUseBasicAutentication(true);
			service.setUserAutentication("flow");
			service.setPasswordAutentication("secret");
			service.init();
			// No handler name is set, and the port proxy from the resource is called directly. The
			// call succeeds only if the resource sends the credentials.
			assertEquals("echo hi", ((Echo) service.getCurrentInstance().getServiceInstance()).echo("hi"));
		} finally {
			endpoint.stop();
			server.stop(0);
		}
	}
}
