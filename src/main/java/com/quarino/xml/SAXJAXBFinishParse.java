/*
 * When this exception is thrown during parsing, SAXJAXBParser.parse catches it before its general
 * SAXException handler and only logs its message, so parsing stops without reporting an error.
 */
package com.quarino.xml;

import org.xml.sax.SAXException;

public class SAXJAXBFinishParse extends SAXException{
	private static final long serialVersionUID = 7373074368965140453L;
	public SAXJAXBFinishParse(){
		
	}
	
	public SAXJAXBFinishParse(Exception _parent){
		super(_parent);
	}
	
	public SAXJAXBFinishParse(String _message, Exception _parent){
		super(_message, _parent);
	}
	
	public SAXJAXBFinishParse(String _message){
		super(_message);
	}
}
