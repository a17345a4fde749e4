/*
 * Reads an XML document with SAX and passes selected elements to listeners as JAXB objects.
 * Listeners are registered by dot-separated path before parse runs. At startDocument they are
 * copied into a new XMLDummie and into a single JAXB unmarshaller built over all their classes.
 * Each SAX element and text event is forwarded to that XMLDummie. Whenever it returns a dump, the
 * bytes are unmarshalled and handed to the listener stored under the dump's path plus the
 * "(onStart)" or "(onEnd)" suffix. Registrations made after startDocument do not affect the
 * document being parsed.
 */
package com.quarino.xml;

import com.quarino.exception.FPMException;
import com.quarino.exception.FPMRuntimeException;
import com.quarino.utils.JAXBUtils;
import com.quarino.xml.adapters.SAXJAXBListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXJAXBParser extends DefaultHandler{
	private static final Logger logger = Logger.getLogger(SAXJAXBParser.class);
	private static final String ONSTART="(onStart)";
	private static final String ONEND="(onEnd)";
	
	/**
	 * Keeps the xpath without its suffix because startDocument rebuilds the dump key from xpath
	 * and onEnd.
	 */
	protected class RegisteredListener<T>{
		protected String xpath = null;
		protected Class<T> baseClass = null;
		protected SAXJAXBListener<T> listener = null;
		protected boolean onlyAttributes = false;
		protected boolean onEnd = false;
		public RegisteredListener(String _xpath,boolean _onlyAttributes, boolean _onEnd, Class<T> _baseClass, SAXJAXBListener<T> _listener){
			xpath = _xpath;
			onlyAttributes = _onlyAttributes;
			onEnd = _onEnd;
			baseClass = _baseClass;
			listener = _listener;
		}
	}
	/**
	 * Keys are the dot-separated access path plus "(onStart)" or "(onEnd)", e.g.
	 * "order.item(onEnd)", the keys handed to XMLDummie.
	 */
	private Map<String, RegisteredListener> registeredListeners = null;
	private Unmarshaller unmarshaller = null;
	private XMLDummie xmlDummie = null;
	
	public SAXJAXBParser(){
		registeredListeners = new HashMap<String, RegisteredListener>();
	}
	
	@SuppressWarnings("unchecked")
	public <T> void registerJAXBListener(String _xpath, Class<T> _class, SAXJAXBListener<T> _listener){
		// A whole-element listener always fires at the end, and onlyAttributes=false makes
		// XMLDummie record the element's full subtree including text. Registering again under the
		// same path replaces the earlier entry.
		registeredListeners.put(_xpath+ONEND, new RegisteredListener<T>(_xpath, false, true,_class, _listener));
	}
	
	@SuppressWarnings("unchecked")
	public <T> void registerAttributeJAXBListener(String _xpath, boolean _onEnd, Class<T> _class, SAXJAXBListener<T> _listener){
		// An attribute-only listener with _onEnd=true uses the same key as registerJAXBListener,
		// so registering both kinds for one path keeps only the later one.
		registeredListeners.put(_xpath+(_onEnd?ONEND:ONSTART), new RegisteredListener<T>(_xpath, true, _onEnd, _class, _listener));
	}
	
	public void unregisterJAXBListener(String _xpath){
		registeredListeners.remove(_xpath);
		//listeners are registered under the xpath plus its start/end suffix
		registeredListeners.remove(_xpath+ONSTART);
		registeredListeners.remove(_xpath+ONEND);
	}
	
	public void parse(InputStream _xmlResource) throws FPMException {
		SAXParserFactory parserFactory = null;
		SAXParser parser = null;
		try{
			parserFactory = SAXParserFactory.newInstance();
			// With external general and parameter entities turned off, the parser does not load
			// entity content from outside the stream.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = parserFactory.newSAXParser();
			// The callbacks below run inside this call, in document order.
			parser.parse(_xmlResource, this);
		}catch(SAXJAXBFinishParse e){
			//finished parser
			logger.info("Previously finished parser: "+e.getMessage());
		}catch(SAXException e){
			// Callbacks wrap FPMException in SAXException, so it is unwrapped here and callers see
			// the original exception.
			if(e.getException()!=null && e.getException() instanceof FPMException){
				throw (FPMException)e.getException();
			}else{
				throw new FPMException(e);
			}
		}catch(FPMRuntimeException e){
			// XMLDummie.buildXML throws FPMRuntimeException from inside xmlDummie.startElement and
			// endElement, which run outside the callbacks' try blocks.
			throw new FPMException(e);
		}catch(ParserConfigurationException e){
			throw new FPMException(e);
		}catch(IOException e){
			throw new FPMException(e);
		}
	}
	
	public void startDocument() throws SAXException{
		Set<Class> registeredBaseClasses = null;
		Map<String, DumperAttributes> registeredDummies = null;
		try{
			registeredBaseClasses = new HashSet<Class>();
			registeredDummies = new HashMap<String, DumperAttributes>();
			// Builds the dump keys with the same suffix scheme as the listener map, and collects
			// the classes into a set so each class is passed to the JAXB context once.
			for(RegisteredListener listener: registeredListeners.values()){
				registeredBaseClasses.add(listener.baseClass);
				registeredDummies.put(listener.xpath+(listener.onEnd?ONEND:ONSTART), new DumperAttributes(listener.onlyAttributes, listener.onEnd));
			}
			// A fresh XMLDummie per document means its path stack, dump cache and dumping flag
			// start empty.
			xmlDummie = new XMLDummie(registeredDummies);
			unmarshaller = JAXBUtils.getJAXBContext(registeredBaseClasses.toArray(new Class[registeredBaseClasses.size()])).createUnmarshaller();
		}catch(FPMException e){
			throw new SAXException(e);
		}catch(JAXBException e){
			throw new SAXException(e);
		}
	}
	
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException{
		XMLDummie.XMLDump dumpedXML = null;
		Object obj =null;
		// XMLDummie returns a dump here only when path+"(onStart)" is registered, so the lookup
		// below finds a listener.
		if((dumpedXML = xmlDummie.startElement(uri, localName, name, attributes))!=null){
			ByteArrayInputStream inputStream = null;
			try {
				
				if(logger.isDebugEnabled() && dumpedXML!=null){
					try {
						logger.debug("outputheaderxml:["+(new String(dumpedXML.dump,"UTF-8"))+"]");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				inputStream = new ByteArrayInputStream(dumpedXML.dump);
				// The dump opens and closes every element from the document root down to this one,
				// with attributes and no text. Its root is therefore the document's root element,
				// and the object is that root type with only this path filled in.
				obj = unmarshaller.unmarshal(inputStream);
				RegisteredListener registered = registeredListeners.get(dumpedXML.accessPath+ONSTART);
				registered.listener.action(dumpedXML.accessPath, registered.baseClass, obj);
			} catch (FPMException e) {
				throw new SAXException(e);
			}catch(SAXException e){
				throw e;
			}catch(Throwable e){
				// Any other failure, such as a JAXBException, is wrapped in an FPMException so
				// that parse rethrows it as one.
				throw new SAXException(new FPMException(e));
			}finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void characters(char[] ch, int start, int length) throws SAXException{
		// XMLDummie records text only while a full-element dump is in progress.
		xmlDummie.characters(ch, start, length);
	}
	public void endElement(String uri, String localName, String name) throws SAXException{
		XMLDummie.XMLDump dumpedXML = null;
		Object obj =null;
		// The result is either a finished full-element dump or the attribute snapshot cached at
		// this element's start. Both kinds use the "(onEnd)" key.
		if((dumpedXML = xmlDummie.endElement(uri, localName, name))!=null){
			ByteArrayInputStream inputStream = null;
			try {
				
				if(logger.isDebugEnabled() && dumpedXML!=null){
					try {
						logger.debug("outputcontentxml:["+(new String(dumpedXML.dump,"UTF-8"))+"]");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				inputStream = new ByteArrayInputStream(dumpedXML.dump);
				// The full dump also opens at the document root: ancestors are opened before the
				// element and closed after its subtree.
				obj = unmarshaller.unmarshal(inputStream);
				RegisteredListener registered = registeredListeners.get(dumpedXML.accessPath+ONEND);
				registered.listener.action(dumpedXML.accessPath, registered.baseClass, obj);
			}catch (FPMException e) {
				throw new SAXException(e);
			}catch(SAXException e){
				throw e;
			}catch(Throwable e){
				throw new SAXException(new FPMException(e));
			}finally {
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void endDocument() throws SAXException {
		// Only the unmarshaller is dropped here; xmlDummie is replaced at the next startDocument.
		unmarshaller = null;
	}

}
