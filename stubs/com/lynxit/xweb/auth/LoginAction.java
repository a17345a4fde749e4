/*
 * Stand-in for the web framework's login and logout (com.lynxit.xweb), the host's part, which no
 * registry serves. Login checks the "username" and "password" parameters against the XWebUser rows of
 * the datasource configured (the default one when none), keeps the user in the session as
 * "LOGGED_USER" and goes to the page configured; logout (logout="true") ends the session. Each event
 * goes through the authentication policy.
 */
package com.lynxit.xweb.auth;

import com.lynxit.utils.XMLConfigurator;
import com.lynxit.xweb.actions.Action;
import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.LoggedUser;
import com.lynxit.xweb.users.PasswordUtils;
import com.lynxit.xweb.users.hibernateentities.XWebUser;

import java.io.IOException;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class LoginAction extends Action {
	private String page;
	private String datasourceName;
	private boolean logout;

	public void init(Element e) throws Exception {
		page = XMLConfigurator.getParam(e, "page", "/");
		datasourceName = XMLConfigurator.getParam(e, "datasource");
		logout = Boolean.parseBoolean(XMLConfigurator.getParam(e, "logout", "false"));
	}

	protected void perform(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
		DefaultAuthenticationPolicy policy = (DefaultAuthenticationPolicy) getServletContext().getAttribute(DefaultAuthenticationPolicy.CONTEXT_KEY);
		if (logout) {
			policy.manageLogout((LoggedUser) _request.getSession().getAttribute("LOGGED_USER"), _request, _response);
			return;
		}
		String username = _request.getParameter("username");
		XWebUser user;
		try {
			user = username == null ? null
					: (XWebUser) DataSourcesManager.getLocalInstance().getHibernateSession(datasourceName).get(XWebUser.class, username);
		} catch (NamingException e) {
			throw new ServletException(e);
		}
		String password = _request.getParameter("password");
		if (user == null || password == null || !PasswordUtils.hashPassword(password).equals(user.getPassword())) {
			policy.manageAuthenticationError(new AuthenticationException("Wrong user name or password"), _request, _response, username, null);
			return;
		}
		_request.getSession().setAttribute("LOGGED_USER", policy.setupLoggedUser(user, _request));
		redirect(page, _request, _response);
	}
}
