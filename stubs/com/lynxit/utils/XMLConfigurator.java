/*
 * Stand-in for the maker's configuration reader (com.lynxit.utils), which no registry serves: a
 * parameter of an action is an attribute of the action's XML element.
 */
package com.lynxit.utils;

import org.w3c.dom.Element;

public class XMLConfigurator {

	/**
	 * null when the element has no such attribute.
	 */
	public static String getParam(Element _element, String _name) {
		return getParam(_element, _name, null);
	}

	public static String getParam(Element _element, String _name, String _default) {
		return _element.hasAttribute(_name) ? _element.getAttribute(_name) : _default;
	}
}
