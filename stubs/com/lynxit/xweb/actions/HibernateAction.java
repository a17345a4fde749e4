/*
 * Stand-in for the web framework's database action (com.lynxit.xweb), which no registry serves. Its XML
 * element gives name, page (success page), errpage (error page), datasource and params (required
 * request parameters, comma separated). The success and error URLs of the current request live in the
 * request attributes "url" and "errorUrl". Errors go on the submitting webcomp form (request attribute
 * "submittingComponent") when there is one, else on the error URL as "errMsg" (and "errMsg.<field>").
 */
package com.lynxit.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.utils.XMLConfigurator;
import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.commands.form.AbstractInputStateBean;
import com.lynxit.webcomp.commands.form.FormStateBean;
import com.lynxit.webcomp.commands.form.ValidationException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class HibernateAction extends Action {
	protected static final Logger logger_ = Logger.getLogger(HibernateAction.class);

	public static final String ERROR_PARAM = "errMsg";

	private String redirectPage;
	private String errorPage;
	private String datasourceName;
	private String[] params = new String[0];

	public void init(Element e) throws Exception {
		setActionName(XMLConfigurator.getParam(e, "name"));
		redirectPage = XMLConfigurator.getParam(e, "page");
		errorPage = XMLConfigurator.getParam(e, "errpage");
		datasourceName = XMLConfigurator.getParam(e, "datasource");
		String required = XMLConfigurator.getParam(e, "params");
		if (required != null) {
			params = required.trim().split("\\s*,\\s*");
		}
	}

	public String getRedirectPage() {
		return redirectPage;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public String[] getParams() {
		return params;
	}

	/** The URL without its error parameters; the application's root when there is none. */
	public String cleanFromError(String _url) {
		if (_url == null) {
			return "/";
		}
		int query = _url.indexOf('?');
		if (query < 0) {
			return _url;
		}
		StringBuilder url = new StringBuilder(_url.substring(0, query));
		char separator = '?';
		for (String param : _url.substring(query + 1).split("&")) {
			if (param.length() > 0 && !param.startsWith(ERROR_PARAM)) {
				url.append(separator).append(param);
				separator = '&';
			}
		}
		return url.toString();
	}

	public void checkforNullParams(String[] _params, HttpServletRequest _request) throws ServletException {
		for (String param : _params) {
			if (_request.getParameter(param) == null || _request.getParameter(param).length() == 0) {
				throw new ServletException("Missing parameter " + param);
			}
		}
	}

	public void setErrorUrl(UrlHelper _url) {
		getRequest().setAttribute("errorUrl", _url);
	}

	public void appendParamToUrl(String _name, String _value) {
		appendParam("url", _name, _value);
	}

	public void appendParamToErrorUrl(String _name, String _value) {
		appendParam("errorUrl", _name, _value);
	}

	private void appendParam(String _attribute, String _name, String _value) {
		UrlHelper url = (UrlHelper) getRequest().getAttribute(_attribute);
		if (url != null) {
			url.appendParam(_name, _value);
		}
	}

	private FormStateBean getForm() {
		return (FormStateBean) getRequest().getAttribute("submittingComponent");
	}

	public void clearErrors() {
		if (getForm() != null) {
			getForm().setError(null);
			for (AbstractComponentStateBean component : getForm().getComponents().values()) {
				if (component instanceof AbstractInputStateBean) {
					((AbstractInputStateBean) component).setError(null);
				}
			}
		}
	}

	public void clearForm() {
		if (getForm() != null) {
			for (AbstractComponentStateBean component : getForm().getComponents().values()) {
				if (component instanceof AbstractInputStateBean) {
					((AbstractInputStateBean) component).setObjectValue(null);
				}
			}
		}
	}

	/** A null message clears the form-level error. */
	public void setError(String _message) {
		if (getForm() != null) {
			getForm().setError(_message != null ? new Exception(_message) : null);
		} else if (_message != null) {
			appendParamToErrorUrl(ERROR_PARAM, _message);
		}
	}

	public void setError(String _message, String _field) {
		AbstractComponentStateBean component = getForm() != null ? getForm().getComponents().get(_field) : null;
		if (component instanceof AbstractInputStateBean) {
			((AbstractInputStateBean) component).setError(new ValidationException(_message, _field, null));
		} else {
			appendParamToErrorUrl(ERROR_PARAM + "." + _field, _message);
		}
	}
}
