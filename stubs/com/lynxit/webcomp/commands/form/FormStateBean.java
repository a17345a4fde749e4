/*
 * Stand-in for the web component library's form state bean (com.lynxit.webcomp), which no registry
 * serves. A form is a container of input beans; it gathers their errors and keeps one form-level error,
 * held as a ValidationException on the form's own id whose cause is the failure.
 */
package com.lynxit.webcomp.commands.form;

import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.container.ContainerStateBean;
import com.lynxit.webcomp.exceptions.ComponentStateBeanNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class FormStateBean extends ContainerStateBean {
	private static final long serialVersionUID = 1L;

	private ValidationException error;

	public FormStateBean(String _id) {
		super(_id);
	}

	public AbstractComponentStateBean getComponent(String _id) throws ComponentStateBeanNotFoundException {
		AbstractComponentStateBean component = getComponents().get(_id);
		if (component == null) {
			throw new ComponentStateBeanNotFoundException(_id);
		}
		return component;
	}

	public ValidationException getError() {
		return error;
	}

	public void setError(Throwable _error) {
		error = null;
		if (_error != null) {
			error = new ValidationException(_error.getMessage(), getId(), null);
			error.initCause(_error);
		}
	}

	/** The inputs' errors, then the form-level one. */
	public List<ValidationException> getErrors() {
		List<ValidationException> errors = new ArrayList<ValidationException>();
		for (AbstractComponentStateBean component : getComponents().values()) {
			if (component instanceof AbstractInputStateBean && ((AbstractInputStateBean) component).getError() != null) {
				errors.add(((AbstractInputStateBean) component).getError());
			}
		}
		if (error != null) {
			errors.add(error);
		}
		return errors;
	}
}
