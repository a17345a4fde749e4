/*
 * Stand-in for the web component library's HTML printing helper (com.lynxit.webcomp), which no registry
 * serves. It writes start tags, attributes and end tags to a JSP writer.
 */
package com.lynxit.webcomp.utils;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public final class HtmlPrintHelper {
	private HtmlPrintHelper() {
	}

	/** Writes "<tag" with the class and id attributes given (null ones left out), without closing it. */
	public static void printOpenedHtmlStartTag(String _tag, String _cssClass, String _id, JspWriter _out) throws IOException {
		_out.print("<" + _tag);
		if (_cssClass != null) {
			printAttribute("class", _cssClass, _out);
		}
		if (_id != null) {
			printAttribute("id", _id, _out);
		}
	}

	public static void printAttribute(String _name, String _value, JspWriter _out) throws IOException {
		_out.print(" " + _name + "=\"" + _value + "\"");
	}

	public static void printClosedHtmlStartTag(JspWriter _out) throws IOException {
		_out.print(">");
	}

	public static void printHtmlStartTag(String _tag, String _cssClass, String _id, JspWriter _out) throws IOException {
		printOpenedHtmlStartTag(_tag, _cssClass, _id, _out);
		printClosedHtmlStartTag(_out);
	}

	public static void printHtmlEndTag(String _tag, JspWriter _out) throws IOException {
		_out.print("</" + _tag + ">");
	}
}
