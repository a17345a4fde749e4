/*
 * Splits the message attribute into plain text and inline markers of the form (href:name=value),
 * lets nested tags rewrite the link values, then writes the reassembled text. doStartTag fills two
 * members before the body runs: buffer, an ordered list of text parts and LinkReference entries,
 * and links, which maps each name to its values in order of appearance. Nested ReferenceTag
 * instances may replace values in links. doEndTag then rebuilds the text through the overridable
 * logString and logReference hooks.
 */
package com.quarino.taglibs.references;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class FormatReferencesTag extends BodyTagSupport {

	private static final long serialVersionUID = 2845966357025231167L;
	private static final String STARTLINK = "(href:";
	private static final char STARTREFERENCE = '=';
	private static final char ENDLINK = ')';

	
	// class internal
	protected class LinkReference {
		
		public String type = null;
		public int position = 0;
		
		public LinkReference(String _type, int _position) {
			this.type = _type;
			this.position = _position;
		}
		
	}
	
	// tag attributes
	private String message = null;
	private String var = null;
	private String context = null;

	// tag members
	protected List<Object> buffer = null;
	protected HashMap<String, List<String>> links = null;
	
	public void setMessage(String message) {
		this.message = message;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public void setContext(String context) {
		this.context = context;
	}


	@Override
	public int doStartTag() throws JspException {
		int reply = EVAL_BODY_BUFFERED;
		List<String> linksList = null;
		int cursor = 0;
		int startLink = 0;
		int startReference = 0;
		int endLink = 0;
		this.buffer = new ArrayList<Object>(10);
		this.links = new HashMap<String, List<String>>(10);
		// Each pass copies the text up to the next marker and consumes one marker. For "Go
		// (href:a=x) now" the result is "Go ", LinkReference(a,0) and " now", with links {a=[x]}.
		// The name runs to the first '=' after the marker and the value to the first ')' after it.
		// cursor resumes just past that ')'.
		while (cursor < this.message.length()) {
			startLink = this.message.indexOf(STARTLINK, cursor);
			if (startLink >= 0) {
				this.buffer.add(this.message.substring(cursor, startLink));
				startLink = startLink + STARTLINK.length();
				startReference = this.message.indexOf(STARTREFERENCE, startLink);
				endLink = this.message.indexOf(ENDLINK, startLink);
				String refName = this.message.substring(startLink, startReference);
				linksList = this.links.get(refName);
				if (linksList == null) {
					linksList = new ArrayList<String>(5);
					this.links.put(refName, linksList);
				}
				String refValue = this.message.substring(startReference + 1, endLink);
				linksList.add(refValue);
				this.buffer.add(new LinkReference(refName, linksList.size() - 1));
			}
			else {
				// With no marker left, the rest is kept as text, and cursor moves past the end so
				// the loop stops.
				endLink = this.message.length();
				if (cursor < endLink)
					this.buffer.add(this.message.substring(cursor, endLink));
			}			
			cursor = endLink + 1;
		}
		return reply;
	}

	protected StringBuilder logString(String _stringToPrint) {
		return new StringBuilder(_stringToPrint);
	}
	
	protected StringBuilder logReference(String _referenceType, int _referencePosition) {
		StringBuilder reply = new StringBuilder();
		List<String> linksOfSameType = this.links.get(_referenceType);
		reply.append(linksOfSameType.get(_referencePosition));
		return reply;
	}
		
	protected StringBuilder buildReference() {
		StringBuilder reply = new StringBuilder();
		for (Object part: this.buffer) {
			if (part instanceof LinkReference)
				reply.append(this.logReference(((LinkReference)part).type, ((LinkReference)part).position));
			else
				reply.append(this.logString((String)part));
		}
		return reply;
	}
	

	@Override
	public int doEndTag() throws JspException {
		// If var is null, the text is printed. Otherwise it is stored under var in the scope named
		// by context, matched ignoring case; any other context, null included, means page scope.
		int reply = EVAL_PAGE;
		try {
			if (this.var == null)
				pageContext.getOut().print(this.buildReference().toString());
			else
				if ("application".equalsIgnoreCase(this.context))
					pageContext.getServletContext().setAttribute(this.var, this.buildReference().toString());
				else
					if ("session".equalsIgnoreCase(this.context))
						pageContext.getSession().setAttribute(this.var, this.buildReference().toString());
					else
						if ("request".equalsIgnoreCase(this.context))
							pageContext.getRequest().setAttribute(this.var, this.buildReference().toString());
						else
							pageContext.setAttribute(this.var, this.buildReference().toString());
		}
		catch (IOException e) {
			throw new JspException(e);
		}
		return reply;
	}

}
