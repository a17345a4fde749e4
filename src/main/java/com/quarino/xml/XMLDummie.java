package com.quarino.xml;

import com.quarino.exception.FPMRuntimeException;
import com.quarino.xml.models.XMLCharacters;
import com.quarino.xml.models.XMLEndElement;
import com.quarino.xml.models.XMLEntry;
import com.quarino.xml.models.XMLStartElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Tracks the open-element path during SAX parsing. For registered paths it rebuilds a standalone
 * XML document from the ancestors plus the element.
 */
public class XMLDummie{
	/**
	 * Built with no element data and shared by every element, so an end entry carries no name.
	 */
	private static final XMLEndElement ENDELEMENT = new XMLEndElement();
	private static final Logger logger = Logger.getLogger(XMLDummie.class);
	private static final String ONSTART="(onStart)";
	private static final String ONEND="(onEnd)";
	/**
	 * An element of the current path in the parsed document.
	 *
	 */
	public class XMLElement{
		protected boolean skipped = false;
		protected String uri = null;
		protected String localName = null;
		protected String prefix = null;
		protected String name = null;
		protected Map<String, String> attributes = null;
		public XMLElement(String _uri, String _localName, String _name, Attributes _attributes, boolean _isSkipped){
			if(logger.isDebugEnabled())logger.debug("XMLElement["+_uri+","+_localName+","+_name+","+_isSkipped+"]");
			uri = _uri; 
			localName = _localName; 
			// Split at the first ':'; "ns:item" gives prefix "ns" and name "item", and with no
			// colon the prefix is null. The qualified name is used because localName can be empty
			// when the parser is not namespace aware, the JAXP factory default.
			prefix = _name.indexOf(':')>-1 ? _name.substring(0,_name.indexOf(':')  ):null; 
			name = _name.indexOf(':')>-1 ? _name.substring(_name.indexOf(':')+1):_name; 
			attributes = new HashMap<String, String>();
			for(int i=0; i<_attributes.getLength();i++){
				// Keyed by qualified name in a HashMap, so attribute order is not kept.
				attributes.put(_attributes.getQName(i), _attributes.getValue(i));
			}
			skipped = _isSkipped;
		}
		public XMLStartElement getStartElement(){
			return new XMLStartElement(uri, prefix, name, attributes);
		}
		public XMLEndElement getEndElement(){
			return ENDELEMENT;
		}
	}
	
	public class XMLDump{
		public byte[] dump = null;
		public String accessPath = null;
		public XMLDump(byte[] _dump, String _accessPath){
			dump = _dump;
			accessPath = _accessPath;
		}
	}
	
	private Map<String, XMLDump> dumpCache = null;
	private Map<String, DumperAttributes> elementsToDump = null;
	private Stack<XMLElement> xPath = null;
	private List<XMLEntry> dumpedEntries = null;
	private boolean dumpingElement = false;
	
	public XMLDummie(Map<String, DumperAttributes> _elementsToDump){
		dumpedEntries = new ArrayList<XMLEntry>(80);
		xPath = new Stack<XMLElement>();
		dumpingElement = false;
		// Keys come with the same "(onStart)"/"(onEnd)" suffix as the parser's listener keys, so a
		// path can be dumped both at start and at end.
		elementsToDump = new HashMap<String, DumperAttributes>(_elementsToDump.size()*3);
		for(String key: _elementsToDump.keySet()){
			elementsToDump.put(key, _elementsToDump.get(key));
		}
		dumpCache = new HashMap<String, XMLDummie.XMLDump>(_elementsToDump.size()*3);
	}
	
	protected XMLDump addXMLElement(String _uri, String _localName, String _name, Attributes _attributes, boolean _skipped){
		XMLDump reply = null;
		XMLElement element = null;
		String accessPath = null;
		DumperAttributes dumperAttributes = null;
		//add this element to stack element xpath
		element = new XMLElement(_uri,_localName,_name,_attributes, _skipped);
		// Pushed before the path is computed so the key includes this element.
		xPath.push(element);
			
		accessPath = getAccessPath();
		
		//if we are begin new element
		if(logger.isDebugEnabled())logger.debug("startElement["+accessPath+"]");
		
		//if we need to dump this element at the beggining
		if((dumperAttributes = elementsToDump.get(accessPath+ONSTART))!=null){		
			//build all the xml with all the path element just enabled, apart from an element being dumped
			List<XMLEntry> dumping = dumpedEntries;
			dumpedEntries = new ArrayList<XMLEntry>(80);
			prepareXML(false,false,false);
			reply = new XMLDump(buildXML(dumpedEntries),accessPath);
			dumpedEntries = dumping;
		}
		
		
		//if we need to dump this element at the ending
		if((dumperAttributes = elementsToDump.get(accessPath+ONEND))!=null){
			if(logger.isDebugEnabled())logger.debug("startElement["+accessPath+"]");
			//if the dumper not onlyAttributes we start dumping all elements and content
			if(!dumperAttributes.onlyAttributes){
				prepareXML(true,false,true);
				dumpingElement = true;
			}else{
				//if onlyattributes we can save it at the cache dumpresult to be retrived at the end of this element
				List<XMLEntry> dumping = dumpedEntries;
				dumpedEntries = new ArrayList<XMLEntry>(80);
				prepareXML(false,false,false);
				// Attributes are only available now, so the snapshot is kept until the element
				// closes.
				dumpCache.put(accessPath+ONEND, new XMLDump(buildXML(dumpedEntries),accessPath));
				dumpedEntries = dumping;
			}
		}
		
		// Only one dump is tracked at a time; while dumpingElement is set, every nested start tag
		// joins it.
		if(dumpingElement){
			dumpedEntries.add(element.getStartElement());
		}

		if(logger.isDebugEnabled() && reply!=null){
			try {
				logger.debug("xml:["+(new String(reply.dump,"UTF-8"))+"]");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		
		//return the xml
		return reply;
	}
	
	/**
	 * _onlyStart: start tags only. _onlyEnd: keep existing entries and append end tags. _skipLast:
	 * leave out the innermost element. Path a.b.c with (true,false,true) gives <a><b>.
	 */
	protected void prepareXML(boolean _onlyStart, boolean _onlyEnd, boolean _skipLast){
		XMLElement[] path = xPath.toArray(new XMLElement[xPath.size()]);
		//first initialize dumpenabled list of entries
		if(!_onlyEnd){
			dumpedEntries.clear();
			int length = _skipLast?path.length-1:path.length;
			for(int i=0; i<length; i++){
				dumpedEntries.add(path[i].getStartElement());
			}
		}
		if(!_onlyStart){
			//add the closing elements in reverse order
			int length = _skipLast?path.length-2:path.length-1;
			for(int i=length; i>-1; i--){
				dumpedEntries.add(path[i].getEndElement());
			}
		}
	}
	
	protected byte[] buildXML(List<XMLEntry> _dumpedEntries){
		byte[] reply = null;
		try{
			//create the stream where we want to write the instance
			ByteArrayOutputStream outputStreamBuffer = new ByteArrayOutputStream(4046);
			//create the xmlStreamWritter
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStreamBuffer);
			writer.writeStartDocument("UTF-8", "1.0");
			for(XMLEntry entry:_dumpedEntries){
				entry.toXML(writer);
			}
			writer.flush();
			writer.close();
			
		    reply = outputStreamBuffer.toByteArray().clone();
			//close outputstream
			outputStreamBuffer.close();

		}catch(XMLStreamException e){
			// Unchecked, so it passes through the SAX callbacks, where SAXJAXBParser wraps it in a
			// SAXException.
			throw new FPMRuntimeException(e);
		}catch(IOException e){
			throw new FPMRuntimeException(e);
		
		}
		return reply;
	}
	/**
	 * Dot-joined names without prefixes: "ns:a" then "b" gives "a.b". Skipped elements count only
	 * when innermost, so a, skipped b, c gives "a.c".
	 */
	public String getAccessPath(){
		StringBuilder builder = null;
		XMLElement element = null;
		builder = new StringBuilder(20*xPath.capacity());
		for(int i=0;i<xPath.size(); i++){
			element = xPath.get(i);
			//skipped elements only count when they are the last one
			if(!element.skipped || i==xPath.size()-1){
				if(builder.length()>0){
					builder.append('.');
				}
				builder.append(element.name);
			}
			
		}
		return builder.toString();
	}
	public XMLDump startElement(String _uri, String _localName, String _name, Attributes _attributes){
		return addXMLElement(_uri, _localName, _name, _attributes, false);
	}
	public XMLDump skipElement(String _uri, String _localName, String _name, Attributes _attributes){
		return addXMLElement(_uri, _localName, _name, _attributes, true);
	}
	public void characters(char[] ch, int start, int length){
		//if we are writing
		if(dumpingElement){
			// Text, whitespace included, is kept only inside an element being dumped; elsewhere it
			// is dropped.
			dumpedEntries.add(new XMLCharacters(ch, start, length));
		}
	}
	public XMLDump endElement(String _uri, String _localName, String _name){
		XMLDump reply = null;
		XMLElement element = null;
		String accessPath = null;
		// Computed before the pop so the key names the closing element.
		accessPath = getAccessPath();
		
		//remove this element from the stack
		element = xPath.pop();

		//if we are dumping previously then keep on putiing
		if(dumpingElement){
			if(logger.isDebugEnabled())logger.debug("endElement["+accessPath+"]");
			//if we have a element that have to be dumped
			dumpedEntries.add(element.getEndElement());
			//if it's the last dumping xmlelement
			if(elementsToDump.containsKey(accessPath+ONEND) && !elementsToDump.get(accessPath+ONEND).onlyAttributes){
				//build all the xml with all the path element just enabled
				prepareXML(false,true,false);
				reply = new XMLDump(buildXML(dumpedEntries),accessPath);
				//flag not need to keep on dumping at this element it's over
				dumpingElement = false;
			}
		}
		if(reply==null){
			// Attribute-only dumps were built at start. Removing them keeps closed elements out of
			// the cache, and unregistered paths get null.
			reply = dumpCache.remove(accessPath+ONEND);
		}
		if(logger.isDebugEnabled() && reply!=null){
			try {
				logger.debug("xml:["+(new String(reply.dump,"UTF-8"))+"]");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		//return the xml
		return reply;
	}
}
