/*
 * Extends the reference formatter so that each plain-text part of the message is wrapped in an
 * HTML anchor element, while link values between the parts are written as they stand. The page
 * sets attributes through the setters. buildReference in the parent calls logString for each text
 * part, and logString places the part between startAnchorTag and endAnchorTag. Every text part
 * gets the same attributes.
 */
package com.quarino.taglibs.references;

public class AnchorFormatReferencesTag extends FormatReferencesTag {

	private static final long serialVersionUID = 7388234453335279552L;
	
	/**
	 * Each field holds one HTML attribute value; a field left null is omitted from the tag.
	 */
	private String id = null;
	private String name = null;
	private String title = null;
	private String href = null;
	private String hreflang = null;
	private String target = null;
	private String style = null;
	private String htmlClass = null;
	private String tabindex = null;
	private String accesskey = null;
	private String dir = null;
	private String lang = null;
	private String charset = null;
	private String coords = null;
	private String rel = null;
	private String rev = null;
	private String shape = null;
	
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public void setHref(String href) {
		this.href = href;
	}


	public void setHreflang(String hreflang) {
		this.hreflang = hreflang;
	}


	public void setTarget(String target) {
		this.target = target;
	}


	public void setStyle(String style) {
		this.style = style;
	}


	public void setHtmlClass(String htmlClass) {
		this.htmlClass = htmlClass;
	}


	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}


	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}


	public void setDir(String dir) {
		this.dir = dir;
	}


	public void setLang(String lang) {
		this.lang = lang;
	}


	public void setCharset(String charset) {
		this.charset = charset;
	}


	public void setCoords(String coords) {
		this.coords = coords;
	}


	public void setRel(String rel) {
		this.rel = rel;
	}


	public void setRev(String rev) {
		this.rev = rev;
	}


	public void setShape(String shape) {
		this.shape = shape;
	}
	
	/**
	 * Appends ` name="value"` with a leading space, so calls chain after the element name; name
	 * "rel" with value "nofollow" adds ` rel="nofollow"`. The value is copied verbatim, and a null
	 * value adds nothing.
	 */
	protected void addAttribute(StringBuilder _builder, String _attributeName, String _attributeValue) {
		if (_attributeValue != null) {
			_builder.append(' ');
			_builder.append(_attributeName);
			_builder.append("=\"");
			_builder.append(_attributeValue);
			_builder.append('"');
		}
	}
	
	/**
	 * Attributes come out in this fixed order whatever order the setters ran in, and htmlClass is
	 * written as class.
	 */
	protected void startAnchorTag(StringBuilder _builder) {
		_builder.append("<a");
		this.addAttribute(_builder, "id", this.id);
		this.addAttribute(_builder, "name", this.name);
		this.addAttribute(_builder, "title", this.title);
		this.addAttribute(_builder, "href", this.href);
		this.addAttribute(_builder, "hreflang", this.hreflang);
		this.addAttribute(_builder, "target", this.target);
		this.addAttribute(_builder, "style", this.style);
		this.addAttribute(_builder, "class", this.htmlClass);
		this.addAttribute(_builder, "tabindex", this.tabindex);
		this.addAttribute(_builder, "accesskey", this.accesskey);
		this.addAttribute(_builder, "dir", this.dir);
		this.addAttribute(_builder, "lang", this.lang);
		this.addAttribute(_builder, "charset", this.charset);
		this.addAttribute(_builder, "coords", this.coords);
		this.addAttribute(_builder, "rel", this.rel);
		this.addAttribute(_builder, "rev", this.rev);
		this.addAttribute(_builder, "shape", this.shape);
		_builder.append('>');		
	}
	
	protected void endAnchorTag(StringBuilder _builder) {
		_builder.append("</a>");
	}
	
	/**
	 * Called once per plain-text part, so the empty part between two adjacent markers still yields
	 * an empty `<a ...></a>`.
	 */
	@Override
	protected StringBuilder logString(String _toPrint) {
		StringBuilder reply = new StringBuilder();
		this.startAnchorTag(reply);
		reply.append(_toPrint);
		this.endAnchorTag(reply);
		return reply;
	}
	
}
