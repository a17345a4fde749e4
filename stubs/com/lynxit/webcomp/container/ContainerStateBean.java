/*
 * Stand-in for the web component library's container state bean (com.lynxit.webcomp), which no registry
 * serves. A container keeps its components in its own StateBeansManager.
 */
package com.lynxit.webcomp.container;

import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.StateBeansManager;

public class ContainerStateBean extends AbstractComponentStateBean {
	private static final long serialVersionUID = 1L;

	private final StateBeansManager components = new StateBeansManager();

	public ContainerStateBean(String _id) {
		super(_id);
	}

	public StateBeansManager getComponents() {
		return components;
	}

	public void addComponent(AbstractComponentStateBean _component) {
		components.put(_component.getId(), _component);
	}
}
