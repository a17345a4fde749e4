package com.quarino.xml.models;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class encapsulates the character content of an element.
 */
public class XMLCharacters implements XMLEntry {
	
	//--------------------------------------
	// Inner variables
	//--------------------------------------
	protected char[] characters = null;
	
	//--------------------------------------
	// Constructors
	//--------------------------------------
	
	/**
	 * Copies the given range of characters
	 * 
	 * @param _characters Characters
	 * @param _start Start offset
	 * @param _length Number of characters to be copied
	 */
	public XMLCharacters(char[] _characters, int _start, int _length) {
		// The range is copied, so later changes to the caller's array do not affect this entry. A
		// zero length gives an empty entry, and a range past the array's end throws
		// ArrayIndexOutOfBoundsException.
		characters = new char[_length];
		for(int ic1=0; ic1<_length; ic1++) {
			characters[ic1] = _characters[ic1+_start];
		}
	}

	@Override
	public void toXML(XMLStreamWriter _writer) throws XMLStreamException {
		_writer.writeCharacters(characters, 0, characters.length);
		if(logger.isDebugEnabled()) logger.debug("Characters [" + new String(characters) + "]");
	}
}
