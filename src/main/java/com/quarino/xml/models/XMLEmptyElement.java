package com.quarino.xml.models;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class encapsulate an element without content.
 */
public class XMLEmptyElement implements XMLEntry {

	//--------------------------------------
	// Inner variables
	//--------------------------------------
	protected String uri = null;
	protected String prefix = null;
	protected String name = null;
	protected Map<String, String> attributes = null;
	
	//--------------------------------------
	// Constructors
	//--------------------------------------
	
	/**
	 * Sets an empty element
	 * 
	 * @param _uri Namespace uri
	 * @param _prefix Prefix
	 * @param _name Local name
	 * @param _attributes Attribute map
	 */
	public XMLEmptyElement(String _uri, String _prefix, String _name, Map<String, String> _attributes) {
		// The attribute map is kept by reference, so changes the caller makes to it before toXML
		// show up in the output.
		uri = _uri;
		prefix = _prefix;
		name = _name;
		attributes = _attributes;
	}

	@Override
	public void toXML(XMLStreamWriter _writer) throws XMLStreamException {
		_writer.writeEmptyElement(prefix, name, uri);
		if(logger.isDebugEnabled()) logger.debug("Empty element [" + prefix + "," + name + "," + uri + "]");
		// Attributes must follow the element directly, because the writer attaches them to the
		// element it last opened.
		writeAttributes(_writer);
	}
	
	//--------------------------------------
	// Utility functions
	//--------------------------------------

	protected void writeAttributes(XMLStreamWriter _writer) throws XMLStreamException {
		// Attributes are written without prefix or namespace, in the map's iteration order; a null
		// map throws NullPointerException here.
		for(String key : attributes.keySet()) {
			_writer.writeAttribute(key, attributes.get(key));
			if(logger.isDebugEnabled()) logger.debug("Attribute [" + key + "," + attributes.get(key) + "]");
		}
	}
}
