/*
 * Stand-in for the web framework's front controller (com.lynxit.xweb), the host's part, which no
 * registry serves. Mapped to *.do, it reads the XML file named by the init parameter "config" (default
 * /WEB-INF/xweb.xml):
 *   <xweb encoding=".." policy="authentication policy class">
 *     <datasource name=".." config="hibernate cfg file of the web application"/>   (the first is the default)
 *     <action name="save" class=".." group="group needed" other params as attributes/>
 *   </xweb>
 * and maps "<name>.do" to the action: each request runs on a new instance of the action's class,
 * initialised from its element. An action with a group refuses users outside it through the
 * authentication policy. The datasources' sessions of a request are closed when it ends. A request of a
 * webcomp form names the form in the parameter "submittingComponent": the form's state bean (created on
 * first use) takes the other parameters as input values, and the action finds it in the request
 * attribute of that name.
 */
package com.lynxit.xweb.actions;

import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.StateBeansManager;
import com.lynxit.webcomp.commands.form.AbstractInputStateBean;
import com.lynxit.webcomp.commands.form.FormStateBean;
import com.lynxit.xweb.auth.DefaultAuthenticationPolicy;
import com.lynxit.xweb.initialization.initializers.CommonProperties;
import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.LoggedUser;
import com.lynxit.xweb.users.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.cfg.AnnotationConfiguration;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final String FORM = "submittingComponent";

	private final Map<String, Element> actions = new HashMap<String, Element>();
	private final Map<String, String> groups = new HashMap<String, String>();
	private DefaultAuthenticationPolicy policy;

	public void init() throws ServletException {
		String config = getInitParameter("config") != null ? getInitParameter("config") : "/WEB-INF/xweb.xml";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try (InputStream in = getServletContext().getResourceAsStream(config)) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			if (root.hasAttribute("encoding")) {
				CommonProperties.getInstance().setEncoding(root.getAttribute("encoding"));
			}
			policy = root.hasAttribute("policy") ? (DefaultAuthenticationPolicy) loader.loadClass(root.getAttribute("policy")).newInstance()
					: new DefaultAuthenticationPolicy();
			getServletContext().setAttribute(DefaultAuthenticationPolicy.CONTEXT_KEY, policy);
			NodeList list = root.getElementsByTagName("datasource");
			for (int i = 0; i < list.getLength(); i++) {
				Element datasource = (Element) list.item(i);
				DataSourcesManager.getLocalInstance().addDatasource(datasource.getAttribute("name"),
						new AnnotationConfiguration().configure(getServletContext().getResource(datasource.getAttribute("config"))).buildSessionFactory());
			}
			list = root.getElementsByTagName("action");
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				newAction(element);
				actions.put(element.getAttribute("name"), element);
				if (element.hasAttribute("group")) {
					groups.put(element.getAttribute("name"), element.getAttribute("group"));
				}
			}
		} catch (Exception e) {
			throw new ServletException("Cannot configure the actions from " + config, e);
		}
	}

	protected void service(HttpServletRequest _request, HttpServletResponse _response) throws ServletException, IOException {
		String path = _request.getServletPath();
		String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".do".length());
		Element element = actions.get(name);
		if (element == null) {
			_response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		_request.setCharacterEncoding(CommonProperties.getInstance().getEncoding());
		Object user = _request.getSession().getAttribute("LOGGED_USER");
		try {
			if (groups.containsKey(name) && !(user instanceof LoggedUser && ((LoggedUser) user).isInGroup(groups.get(name)))) {
				policy.manageNotAuthorized((User) user, _request, _response);
			} else {
				bindForm(_request);
				newAction(element).execute(_request, _response);
			}
		} finally {
			DataSourcesManager.getLocalInstance().releaseSessions();
		}
	}

	private static Action newAction(Element _element) throws ServletException {
		try {
			Action action = (Action) Thread.currentThread().getContextClassLoader().loadClass(_element.getAttribute("class")).newInstance();
			action.init(_element);
			return action;
		} catch (Exception e) {
			throw new ServletException("Cannot create the action " + _element.getAttribute("name"), e);
		}
	}

	private static void bindForm(HttpServletRequest _request) {
		String id = _request.getParameter(FORM);
		if (id != null) {
			StateBeansManager manager = StateBeansManager.getInstance(_request.getSession());
			synchronized (manager) {
				if (manager.getStateBean(id) == null) {
					manager.put(id, new FormStateBean(id));
				}
				FormStateBean form = (FormStateBean) manager.getStateBean(id);
				for (String name : _request.getParameterMap().keySet()) {
					if (!FORM.equals(name) && form.getComponents().get(name) == null) {
						form.addComponent(new Input(name));
					}
					AbstractComponentStateBean input = form.getComponents().get(name);
					if (input instanceof AbstractInputStateBean) {
						((AbstractInputStateBean) input).setObjectValue(_request.getParameter(name));
					}
				}
				_request.setAttribute(FORM, form);
			}
		}
	}

	private static class Input extends AbstractInputStateBean {
		private static final long serialVersionUID = 1L;

		Input(String _id) {
			super(_id);
		}
	}
}
