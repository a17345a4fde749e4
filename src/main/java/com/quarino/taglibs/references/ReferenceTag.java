/*
 * Nested inside a FormatReferencesTag, it runs its body once per value stored under the reference
 * name and replaces each value with the body's output. Each value is exposed to the body as a page
 * attribute named by var.
 */
package com.quarino.taglibs.references;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ReferenceTag extends BodyTagSupport {

	private static final long serialVersionUID = 4496392961351435742L;

	// tag members
	private FormatReferencesTag parent = null;
	private List<String> links = null;
	private int current = 0;
	
	
	// tag attributes
	private String reference = null;
	private String var = "logReference";


	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setVar(String var) {
		this.var = var;
	}

	@Override
	public int doStartTag() throws JspException {
		int reply = SKIP_BODY;
		this.parent = (FormatReferencesTag)this.findAncestorWithClass(this, FormatReferencesTag.class);
		// This is the parent's own list, filled by its doStartTag. A name with no markers gives
		// null, and the body is skipped.
		this.links = this.parent.links.get(this.reference);
		this.current = 0;
		if ((this.links != null) && (this.current < this.links.size())) {
			pageContext.setAttribute(this.var, this.links.get(this.current));
			reply = EVAL_BODY_BUFFERED;
		}
		return reply;
	}
	
	@Override
	public int doAfterBody() throws JspException {
		int reply = SKIP_BODY;
		try {
			if (this.links != null) {
				// Replacing by index keeps LinkReference positions valid. Clearing the buffer
				// keeps this output out of the next pass.
				this.links.set(this.current, this.getBodyContent().getString());
				this.getBodyContent().clearBuffer();
				pageContext.removeAttribute(this.var);
				this.current++;
				if (this.current < this.links.size()) {
					pageContext.setAttribute(this.var, this.links.get(this.current));
					reply = EVAL_BODY_BUFFERED;
				}
			}
		} catch (IOException e) {
			throw new JspException(e);
		}
		return reply;
	}

}
