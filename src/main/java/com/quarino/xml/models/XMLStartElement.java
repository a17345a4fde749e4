package com.quarino.xml.models;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class extends the XMLEmptyElement indicating the start of a complex element
 * without an end.
 */
public class XMLStartElement extends XMLEmptyElement {
	
	//--------------------------------------
	// Constructors
	//--------------------------------------
	
	/**
	 * Sets a start element
	 * 
	 * @param _uri Namespace uri
	 * @param _prefix Prefix
	 * @param _name Local name
	 * @param _attributes Attribute map
	 */
	public XMLStartElement(String _uri, String _prefix, String _name, Map<String, String> _attributes) {
		super(_uri, _prefix, _name, _attributes);
	}

	@Override
	public void toXML(XMLStreamWriter _writer) throws XMLStreamException {
		// Unlike the parent, the element stays open until an XMLEndElement is written; its
		// attributes must come right after it.
		_writer.writeStartElement(prefix, name, uri);
		if(logger.isDebugEnabled()) logger.debug("Start element [" + prefix + "," + name + "," + uri + "]");
		writeAttributes(_writer);
	}
}
