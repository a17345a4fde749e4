/*
 * Stand-in for the web framework's locale change action (com.lynxit.xweb), which no registry serves. The
 * "language", "country" and "variant" parameters become the session's JSTL locale; then it goes to the
 * page configured, or back to the page that asked.
 */
package com.lynxit.xweb.i18n;

import com.lynxit.utils.XMLConfigurator;
import com.lynxit.xweb.actions.Action;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.jstl.core.Config;

import org.w3c.dom.Element;

public class ChangeCurrentLocaleAction extends Action {
	private String page;

	public void init(Element e) throws Exception {
		page = XMLConfigurator.getParam(e, "page");
	}

	protected void perform(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
		String language = _request.getParameter("language");
		if (language != null && language.length() > 0) {
			String country = _request.getParameter("country") != null ? _request.getParameter("country") : "";
			String variant = _request.getParameter("variant") != null ? _request.getParameter("variant") : "";
			Config.set(_request.getSession(), Config.FMT_LOCALE, new Locale(language, country, variant));
		}
		if (page != null) {
			redirect(page, _request, _response);
		} else {
			postback();
		}
	}
}
