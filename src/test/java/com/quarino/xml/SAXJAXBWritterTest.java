/*
 * Checks that SAXJAXBWritter can open a root element, write whole JAXB elements inside it and then
 * close it, both plainly and with indentation.
 */
package com.quarino.xml;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;

import org.junit.Test;
import org.xml.sax.SAXException;

public class SAXJAXBWritterTest {

	@Test
	public void openAndCloseTagsMixWithWholeJAXBElements() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SAXJAXBWritter writer = new SAXJAXBWritter(out, JAXBContext.newInstance(Order.class));
		Order order = new Order(9);
		writer.startDocument();
		writer.writeOpenJAXBElement(order);
		writer.writeJAXBElement(new Order.Item("a"));
		writer.writeJAXBElement(new Order.Item("b"));
		// A String is no JAXB root element, so the call must throw SAXException and add nothing,
		// as the final check of the output shows.
		try {
			writer.writeJAXBElement("not an element");
			fail("only root elements can be written");
		} catch (SAXException expected) {
		}
		writer.writeCloseJAXBElement(order);
		writer.endDocument();
		String xml = out.toString("UTF-8");
		assertTrue(xml, xml.endsWith("<order id=\"9\"><item sku=\"a\"/><item sku=\"b\"/></order>"));

		// whole elements leave the document open: no blank line after each when indenting
		out.reset();
		// With this constructor the expected text has four-space indents and each item on its own
		// line.
		writer = new SAXJAXBWritter(out, "xml", "UTF-8", true, null, null, JAXBContext.newInstance(Order.class));
		writer.startDocument();
		writer.writeOpenJAXBElement(order);
		writer.writeJAXBElement(new Order.Item("a"));
		writer.writeJAXBElement(new Order.Item("b"));
		writer.writeCloseJAXBElement(order);
		writer.endDocument();
		// Dropping carriage returns lets the check hold where lines end in CRLF.
		xml = out.toString("UTF-8").replace("\r", "");
		assertTrue(xml, xml.endsWith("<order id=\"9\">\n    <item sku=\"a\"/>\n    <item sku=\"b\"/>\n</order>\n"));
	}
}
