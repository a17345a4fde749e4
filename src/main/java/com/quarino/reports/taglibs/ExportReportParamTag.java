/*
 * JSP tag handler that, at its end tag, hands its name and value to the nearest enclosing
 * ExportReportTag through addParameter.
 */
package com.quarino.reports.taglibs;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Adds a parameter to the link of the enclosing {@link ExportReportTag}.
 */
public class ExportReportParamTag extends TagSupport {

	private static final long serialVersionUID = 4022163740839553618L;

	/**
	 * Passed on unchanged, and null when the attribute is omitted.
	 */
	private String name  = null;
	private String value = null;

	public void setName(String name){
		this.name = name;
	}

	public void setValue(String value){
		this.value = value;
	}

	public int doEndTag() throws JspException{
		ExportReportTag parent = (ExportReportTag) findAncestorWithClass(this, ExportReportTag.class);
		// Used outside an exportReport tag, the page fails with a JspException instead of silently
		// dropping the parameter.
		if (parent == null){
			throw new JspException("exportReportParam must be inside exportReport");
		}
		parent.addParameter(name, value);
		// EVAL_PAGE lets the rest of the page go on rendering.
		return EVAL_PAGE;
	}

}
