/*
 * Stand-in for the web framework's authentication policy (com.lynxit.xweb), which no registry serves.
 * The framework calls it on each authentication event: a failed login goes back to the login page with
 * "errMsg", a logged user gets its locale as the session's locale, a refused request gets 403, and a
 * logout ends the session and goes to the application's root. The front controller keeps the
 * configured policy in the servlet context under CONTEXT_KEY.
 */
package com.lynxit.xweb.auth;

import com.lynxit.utils.UrlHelper;
import com.lynxit.xweb.users.LoggedUser;
import com.lynxit.xweb.users.User;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.jstl.core.Config;

public class DefaultAuthenticationPolicy implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String CONTEXT_KEY = DefaultAuthenticationPolicy.class.getName();

	public void manageAuthenticationError(AuthenticationException _exception, HttpServletRequest _request,
			HttpServletResponse _response, String _username, String _domain) throws ServletException, IOException {
		String referrer = _request.getHeader("Referer");
		UrlHelper url = new UrlHelper(referrer != null ? referrer.replaceAll("[?&]errMsg=[^&]*", "") : _request.getContextPath() + "/");
		url.appendParam("errMsg", _exception.getMessage());
		_response.sendRedirect(url.getUrl());
	}

	public LoggedUser setupLoggedUser(LoggedUser _user, HttpServletRequest _request) {
		if (_user.getLocale() != null) {
			Config.set(_request.getSession(), Config.FMT_LOCALE, _user.getLocale());
		}
		return _user;
	}

	public void manageNotAuthorized(User _user, HttpServletRequest _request, HttpServletResponse _response)
			throws ServletException, IOException {
		_response.sendError(HttpServletResponse.SC_FORBIDDEN);
	}

	public void manageLogout(User _user, HttpServletRequest _request, HttpServletResponse _response) throws IOException {
		_request.getSession().invalidate();
		_response.sendRedirect(_request.getContextPath() + "/");
	}
}
