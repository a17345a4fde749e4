package com.quarino.fpm.echo;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Port type of the test echo service, as wsimport writes it for an RPC/literal WSDL.
 */
@WebService(name = "Echo", targetNamespace = Echo.NS)
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface Echo {
	String NS = "http://echo.quarino.com/";

	@WebMethod
	@WebResult(name = "return", partName = "return")
	String echo(@WebParam(name = "text", partName = "text") String _text);
}
