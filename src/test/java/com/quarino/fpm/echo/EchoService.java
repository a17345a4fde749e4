/*
 * JAX-WS Service subclass for the echo service. It is built from a WSDL URL and a service QName,
 * and getEchoPort returns an Echo proxy for the port "EchoPort" in Echo.NS.
 */
package com.quarino.fpm.echo;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the test echo service, as wsimport writes it.
 */
@WebServiceClient(name = "EchoService", targetNamespace = Echo.NS, wsdlLocation = "http://localhost:8090/echo?wsdl")
public class EchoService extends Service {

	public EchoService(URL _wsdlLocation, QName _serviceName) {
		super(_wsdlLocation, _serviceName);
	}

	@WebEndpoint(name = "EchoPort")
	public Echo getEchoPort() {
		return super.getPort(new QName(Echo.NS, "EchoPort"), Echo.class);
	}
}
