package com.quarino.xml.models;

import com.quarino.xml.XMLDummie;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Inner interface to extend the capabilities of the core objects.
 */
public interface XMLEntry {
	
	/**
	 * One logger is shared by all entries, under the XMLDummie category rather than each entry's
	 * own class.
	 */
	public static Logger logger = Logger.getLogger(XMLDummie.class);
	
	public abstract void toXML(XMLStreamWriter _writer) throws XMLStreamException;
}
