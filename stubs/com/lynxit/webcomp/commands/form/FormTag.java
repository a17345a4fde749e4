/*
 * Stand-in for the web component library's form tag (com.lynxit.webcomp), which no registry serves.
 * It prints an HTML form named by its id and hands nested tags the form's state bean, kept in the
 * session's StateBeansManager (created when the form is first shown).
 */
package com.lynxit.webcomp.commands.form;

import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.StateBeansManager;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String action;

	public void setAction(String _action) {
		action = _action;
	}

	public AbstractComponentStateBean getStateBean() {
		StateBeansManager manager = StateBeansManager.getInstance(pageContext.getSession());
		synchronized (manager) {
			if (manager.getStateBean(getId()) == null) {
				manager.put(getId(), new FormStateBean(getId()));
			}
			return manager.getStateBean(getId());
		}
	}

	public int doStartTag() throws JspException {
		getStateBean();
		try {
			pageContext.getOut().print("<form name=\"" + getId() + "\" method=\"post\" action=\"" + action + "\">");
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			pageContext.getOut().print("</form>");
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}
}
