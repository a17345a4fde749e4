package com.quarino.xml.models;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class encapsulates the end of a named element.
 */
public class XMLEndElement implements XMLEntry {
	
	//--------------------------------------
	// Constructors
	//--------------------------------------
	
	/**
	 * Creates an end element
	 */
	public XMLEndElement() {
		super();
	}

	@Override
	public void toXML(XMLStreamWriter _writer) throws XMLStreamException {
		// No name is held, so this closes whichever element the writer opened last; correct
		// nesting depends only on the order entries are written.
		_writer.writeEndElement();
		if(logger.isDebugEnabled()) logger.debug("End element");
	}
}
