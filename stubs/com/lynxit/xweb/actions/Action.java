/*
 * Stand-in for the web framework's action (com.lynxit.xweb), which no registry serves. The front
 * controller (ActionServlet) makes a new instance for each request, calls init with the action's XML
 * element and then perform; the request and response of the current call are kept per thread.
 */
package com.lynxit.xweb.actions;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public abstract class Action {
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();

	private String actionName;

	public abstract void init(Element e) throws Exception;

	protected abstract void perform(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException;

	void execute(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
		REQUEST.set(_request);
		RESPONSE.set(_response);
		try {
			perform(_request, _response);
		} finally {
			REQUEST.remove();
			RESPONSE.remove();
		}
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String _actionName) {
		actionName = _actionName;
	}

	public HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	public HttpServletResponse getResponse() {
		return RESPONSE.get();
	}

	public ServletContext getServletContext() {
		return getRequest().getServletContext();
	}

	public Object getParameter(String _name) {
		return getRequest().getParameter(_name);
	}

	public String getReferrer() {
		return getRequest().getHeader("Referer");
	}

	/** A path that starts with one "/" is taken from the application's root. */
	public void redirect(String _url, HttpServletRequest _request, HttpServletResponse _response) throws IOException {
		String url = _url.startsWith("/") && !_url.startsWith("//") ? _request.getContextPath() + _url : _url;
		_response.sendRedirect(url);
	}

	/** Shows again the page that sent the request (the application's root when unknown). */
	public void postback() throws IOException {
		redirect(getReferrer() != null ? getReferrer() : "/", getRequest(), getResponse());
	}
}
