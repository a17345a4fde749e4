/*
 * Renders an HTML anchor from a JSP body tag. The link points at the report export action, with
 * the tag's href sent as the report parameter. doStartTag creates a fresh parameter map, and
 * addParameter may fill it only after that call, because the map is null until then. doEndTag
 * builds the anchor from the attribute setters, the map and the buffered body text. It then either
 * prints the markup or stores it as a string under var in the scope named by context.
 */
package com.quarino.reports.taglibs;

import com.quarino.reports.xweb.actions.ExportReportAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag to be used to create an anchor to generate a link to a report requested to
 * be generated in the version of <b>PDF</b>.
 */
public class ExportReportTag extends BodyTagSupport {

	private static final long serialVersionUID = 2982129175597740974L;

	/**
	 * The URL has no leading slash, so the browser resolves it relative to the page that contains
	 * the link.
	 */
	private static final String ACTIONURL = "exportReport.do";

	private String id       = null;
	private String name     = null;
	private String title    = null;
	private String href     = null;
	private String target   = null;
	private String style    = null;
	private String htmlClass = null;
	private String tabindex = null;
	private String accesskey = null;
	private String dir      = null;
	private String lang     = null;
	private String charset  = null;
	private String coords   = null;
	private String rel      = null;
	private String rev      = null;
	private String shape    = null;
	private String var      = null;
	private String context  = null;
	/**
	 * Stays null until doStartTag runs, so calling addParameter before then throws
	 * NullPointerException.
	 */
	protected HashMap<String, String> parameters = null;

	public void setId (String id){
		this.id = id;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public void setTarget(String target){
		this.target = target;
	}

	public void setStyle(String style){
		this.style = style;
	}

	public void setHtmlClass(String htmlClass){
		this.htmlClass = htmlClass;
	}

	public void setTabindex(String tabindex){
		this.tabindex = tabindex;
	}

	public void setAccesskey(String accesskey){
		this.accesskey = accesskey;
	}

	public void setDir(String dir){
		this.dir = dir;
	}

	public void setLang(String lang){
		this.lang = lang;
	}

	public void setCharset(String charset){
		this.charset = charset;
	}

	public void setCoords(String coords){
		this.coords = coords;
	}

	public void setRel(String rel){
		this.rel = rel;
	}

	public void setRev(String rev){
		this.rev = rev;
	}

	public void setShape(String shape){
		this.shape = shape;
	}

	public void setHref(String href){
		this.href = href;
	}

	public void setVar(String var){
		this.var = var;
	}

	public void setContext(String context){
		this.context = context;
	}

	/**
	 * Attributes whose value is null are left out entirely; for example, ("title", "Sales")
	 * appends  title="Sales".
	 */
	protected void addAttribute(StringBuilder _builder, String _attributeName, Object _attributeValue){
		if (_attributeValue != null){
			_builder.append(' ');
			_builder.append(_attributeName);
			_builder.append("=\"");
			_builder.append(_attributeValue);
			_builder.append('"');
		}

	}

	/**
	 * Only the href value and the parameter values are UTF-8 form-encoded; parameter names are
	 * appended as given. For example, href "rep/a b.jasper" with FileName=x gives
	 * exportReport.do?Report=rep%2Fa+b.jasper&FileName=x, though HashMap order decides where the
	 * extra pairs fall. If href is null, URLEncoder.encode throws, and doEndTag wraps that
	 * failure.
	 */
	protected StringBuilder buildUrl(String _action, String _href, Map<String, String> _parameters) throws UnsupportedEncodingException{

		StringBuilder reply = new StringBuilder(100);
		reply.append(ACTIONURL);

		reply.append('?');
		reply.append(ExportReportAction.REPORTPARAMNAME);
		reply.append('=');
		reply.append(URLEncoder.encode(_href, "UTF-8"));

		for (String name : _parameters.keySet()){
			reply.append('&');
			reply.append(name);
			reply.append('=');
			reply.append(URLEncoder.encode(_parameters.get(name), "UTF-8"));

		}

		return reply;
	}


	/*
	 * Builds the anchor element pointing to the export action.
	 */
	protected void anchorTag(StringBuilder _builder, Map<String, String> _parameters, String _content) throws UnsupportedEncodingException{

		_builder.append ("<a");
		addAttribute(_builder,"id", 	id);
		addAttribute(_builder,"name", 	name);
		addAttribute(_builder,"title", 	title);
		// The href attribute carries the built action URL, not the raw href that was set on the
		// tag.
		addAttribute(_builder,"href", 	buildUrl(ACTIONURL, this.href, _parameters));
		addAttribute(_builder,"target", target);
		addAttribute(_builder,"style", 	style);
		addAttribute(_builder,"class", 	htmlClass);
		addAttribute(_builder,"tabindex",tabindex);
		addAttribute(_builder,"accesskey",accesskey);
		addAttribute(_builder,"dir", 	dir);
		addAttribute(_builder,"lang", 	lang);
		addAttribute(_builder,"charset",charset);
		addAttribute(_builder,"coords", coords);
		addAttribute(_builder,"rel", 	rel);
		addAttribute(_builder,"rev", 	rev);
		addAttribute(_builder,"shape", 	shape);

		_builder.append('>');
		_builder.append(_content);
		_builder.append("</a>");
	}

	public void addParameter(String _name, String _value){
		parameters.put(_name, _value);
	}

	public int doStartTag() throws JspException{
		// EVAL_BODY_BUFFERED makes the container buffer the body, so doEndTag can read it back
		// through getBodyContent as the link text.
		int reply = EVAL_BODY_BUFFERED;

		try{
			// A new map on every start keeps parameters from an earlier use of a reused tag
			// instance out of this link.
			this.parameters = new HashMap<String, String>(10);
		}catch (Throwable e){
			throw new JspException(e);
		}
		return reply;
	}

	public int doEndTag() throws JspException{
		int reply = EVAL_PAGE;
		try{

			StringBuilder builder = new StringBuilder();
			// With no body, the anchor is written with empty link text.
			anchorTag(builder, parameters, getBodyContent() != null ? getBodyContent().getString() : "");

			if (var == null){
				pageContext.getOut().print(builder.toString());
			}else{
				// Context is matched case-insensitively; a null or unrecognised value stores the
				// markup in page scope.
				if ("application".equalsIgnoreCase(context)){
					pageContext.getServletContext().setAttribute(var, builder.toString());
				}else if ("session".equalsIgnoreCase(context)){
					pageContext.getSession().setAttribute(var, builder.toString());
				}else if ("request".equalsIgnoreCase(context)){
					pageContext.getRequest().setAttribute(var, builder.toString());
				}else{
					pageContext.setAttribute(var, builder.toString());
				}

			}

		}catch (Throwable e){
			// Any failure, including encoding or output errors, reaches the container as a
			// JspException.
			throw new JspException(e);
		}
		return reply;
	}

}
