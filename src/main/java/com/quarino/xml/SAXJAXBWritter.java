package com.quarino.xml;

import com.quarino.exception.FPMException;

import java.io.OutputStream;
import java.text.MessageFormat;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Class used to help write a xml from a jaxb object and a sax listener.
 * The objects must be basic to write more efective methods must de request
 *
 */
public class SAXJAXBWritter{
	//the handler used to write xml
	private TransformerHandler transformerHandler = null;
	//the marshaller wircked to write jaxbelements
	private Marshaller marshaller = null;
	
	public SAXJAXBWritter(OutputStream _outputStream) throws FPMException{
		this(_outputStream, "xml", "UTF-8", false, null, null, null);
	}
	
	/**
	 * Defaults: xml output, UTF-8, no indent, no doctype.
	 */
	public SAXJAXBWritter(OutputStream _outputStream, JAXBContext _jaxbContext) throws FPMException{
		this(_outputStream, "xml", "UTF-8", false, null, null, _jaxbContext);
	}
	/**
	 * _jaxbContext must not be null. Every failure during setup, that null check included,
	 * surfaces as FPMException.
	 */
	public SAXJAXBWritter(OutputStream _outputStream, String _method, String _encoding, boolean _ident, String _publicIdDocType, String _systemIdDocType, JAXBContext _jaxbContext) throws FPMException {
		Transformer transformer = null;
		StreamResult streamResult = null;
		SAXTransformerFactory saxTransformerFactory = null;
		try{
			// SAXTransformerFactory.
			saxTransformerFactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
	
			// Create a TransformerHandler for handling the events.
			transformerHandler = saxTransformerFactory.newTransformerHandler();
	
			// Get the Transformer associated with the
			// Transformer handler we are using.
			transformer = transformerHandler.getTransformer();
	
			// Set the encoding and pretty-print the output.
			transformer.setOutputProperty(OutputKeys.METHOD, _method);
			transformer.setOutputProperty(OutputKeys.ENCODING, _encoding);
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			if(_publicIdDocType!=null){
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, _publicIdDocType);
			}
			if(_systemIdDocType!=null){
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, _systemIdDocType);
			}
			transformer.setOutputProperty(OutputKeys.INDENT, _ident?"yes":"no");
	
			// Create a streamResult associated with the output stream
			streamResult = new StreamResult(_outputStream);
			
			// Get the transformerHandler to set the streamResult as the
			// output target for the transformation.
			transformerHandler.setResult(streamResult);
			//the jaxbContext is required
			if(_jaxbContext == null)throw new NullPointerException("JAXBContext can't be null!");
			//create marshaller
			marshaller = _jaxbContext.createMarshaller();
			//set jaxb encoding
			marshaller.setProperty("jaxb.encoding", _encoding);
			//elements are written inside the document, so the marshaller neither starts nor ends it
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			
		}catch(Throwable e){
			throw new FPMException(e);
		}
	}
	
	/**
	 * Call before any write method; the open and close methods drop the marshaller's own document
	 * events.
	 */
	public void startDocument() throws SAXException{
		transformerHandler.startDocument();
	}
	
	/**
	 * Write open Jaxb Element, we can write and alement and write the closed element more after and write the element elements
	 * you can write openclosedtags so the element no have and element, you can write the whole xml using this method
	 * @param _element the element to be written
	 * @throws SAXException
	 */
	public void writeOpenJAXBElement(Object _element) throws SAXException{
		// A null _element throws NullPointerException here, not SAXException.
		try{
			//if not a root element we can't write it
			if(_element.getClass().getAnnotation(XmlRootElement.class)==null){
				// Doubled quotes are MessageFormat escapes and print as single apostrophes.
				throw new SAXException(MessageFormat.format("Can''t marshall element {0} it''s anonymous internal type and must be element", _element.getClass().getName()));
			}
			
			// Only start-tag events reach the output, for the element and every nested child.
			// Text, end tags and namespace declarations are dropped, so the tags stay open until
			// writeCloseJAXBElement.
			marshaller.marshal(_element, new ContentHandler(){
		        public void setDocumentLocator(Locator locator) {
		        }
		        // Document events are swallowed so the marshaller neither restarts nor ends the
		        // shared output.
		        public void startDocument() throws SAXException {
		        }
		        public void endDocument() throws SAXException {
		        }
		        public void startPrefixMapping(String prefix, String uri)                throws SAXException {
		        }
		        public void endPrefixMapping(String prefix) throws SAXException {
		        }
		        public void startElement(String uri, String localName, String name,                final Attributes atts) throws SAXException {
		        	transformerHandler.startElement(uri, localName, name,atts);
		        }
		        public void endElement(String uri, String localName, String name)                   throws SAXException {
		        }
		        public void characters(char[] ch, int start, int length)                   throws SAXException {
		        }
		        public void ignorableWhitespace(char[] ch, int start, int length)                   throws SAXException {
		            // ignore this event
		        }
		        public void processingInstruction(String target, String data)                   throws SAXException {
		        }
				@Override
				public void skippedEntity(String name) throws SAXException {
					
				}	        
			});	
		}catch(JAXBException e){
			throw new SAXException(e);
		}
	}
	
	/**
	 * Finish to write the xml writting the tag closing of this element
	 * @param _element the element to finish to be written
	 * @throws SAXException
	 */
	public void writeCloseJAXBElement(Object _element) throws SAXException{
		try{
			//if not a root element we can't write it
			if(_element.getClass().getAnnotation(XmlRootElement.class)==null){
				throw new SAXException(MessageFormat.format("Can''t marshall element {0} it''s anonymous internal type and must be element", _element.getClass().getName()));
			}
			
			// Marshals _element again and forwards only end-tag events, children first, then the
			// element itself. Pass an element that produces the same tags as the one opened.
			marshaller.marshal(_element, new ContentHandler(){
		        public void setDocumentLocator(Locator locator) {
		        }

		        public void startDocument() throws SAXException {
		            // ignore it, we've already started
		        }

		        public void endDocument() throws SAXException {
		            // ignore it, we want to write more document

		        }

		        public void startPrefixMapping(String prefix, String uri)                throws SAXException {
		        }

		        public void endPrefixMapping(String prefix) throws SAXException {
		        }

		        public void startElement(String uri, String localName, String name,                final Attributes atts) throws SAXException {

		            // we don't want to start any new elements
		        }

		        public void endElement(String uri, String localName, String name)                   throws SAXException {
		            transformerHandler.endElement(uri, localName, name);
		        }

		        public void characters(char[] ch, int start, int length)                   throws SAXException {
		        }

		        public void ignorableWhitespace(char[] ch, int start, int length)                   throws SAXException {
		            // ignore this event
		        }

		        public void processingInstruction(String target, String data)                   throws SAXException {
		        }

				@Override
				public void skippedEntity(String name) throws SAXException {
					
				}
			});	
		}catch(JAXBException e){
			throw new SAXException(e);
		}
	}
	
	/**
	 * Write jaxb element
	 * @param _element the element to write
	 * @throws SAXException
	 */
	public void writeJAXBElement(Object _element) throws SAXException{
		try{
			//if not a root element we can't write it
			if(_element.getClass().getAnnotation(XmlRootElement.class)==null){
				throw new SAXException(MessageFormat.format("Can''t marshall element {0} it''s anonymous internal type and must be element", _element.getClass().getName()));
			}
	
			// Writes the complete element straight into the output: start tags, text and end tags.
			marshaller.marshal(_element, transformerHandler);
		}catch(JAXBException e){
			throw new SAXException(e);
		}
	}
	
	/**
	 * Finish to write the whole xml document.
	 * This method must be called or the xml dont be found
	 * @throws SAXException
	 */
	public void endDocument() throws SAXException{
		// Call once, after startDocument and all element writes.
		transformerHandler.endDocument();
	}
}
