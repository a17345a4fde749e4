/*
 * Stand-in for the web component library's state bean registry (com.lynxit.webcomp), which no registry
 * serves. It maps component ids to state beans; one instance lives in each HttpSession, and each
 * container holds another for its own components.
 */
package com.lynxit.webcomp;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class StateBeansManager extends HashMap<String, AbstractComponentStateBean> {
	private static final long serialVersionUID = 1L;

	private static final String SESSION_KEY = StateBeansManager.class.getName();

	public static StateBeansManager getInstance(HttpSession _session) {
		synchronized (_session) {
			StateBeansManager manager = (StateBeansManager) _session.getAttribute(SESSION_KEY);
			if (manager == null) {
				manager = new StateBeansManager();
				_session.setAttribute(SESSION_KEY, manager);
			}
			return manager;
		}
	}

	public AbstractComponentStateBean getStateBean(String _id) {
		return get(_id);
	}
}
