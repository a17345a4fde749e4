/*
 * Checks how SAXJAXBParser hands JAXB-bound Order objects to listeners registered on dotted
 * element paths, in document order. Each expected list records every call as the path plus the id
 * and item count, or the sku, so it shows which listener fires when and what the object holds at
 * that moment.
 */
package com.quarino.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.quarino.xml.adapters.SAXJAXBListener;

public class SAXJAXBParserTest {

	@Test
	public void listenersGetTheObjectsOfTheirPathsUntilOneFinishesTheParse() throws Exception {
		final List<String> seen = new ArrayList<String>();
		SAXJAXBParser parser = new SAXJAXBParser();
		parser.registerAttributeJAXBListener("order", false, Order.class, new SAXJAXBListener<Order>() {
			public void action(String _path, Class<Order> _clazz, Order _order) {
				seen.add(_path + ":" + _order.id + ":" + _order.items.size());
			}
		});
		parser.registerJAXBListener("order.item", Order.class, new SAXJAXBListener<Order>() {
			public void action(String _path, Class<Order> _clazz, Order _order) throws SAXJAXBFinishParse {
				seen.add(_path + ":" + _order.items.get(0).sku);
				if ("b".equals(_order.items.get(0).sku)) throw new SAXJAXBFinishParse("enough");
			}
		});
		String xml = "<order id=\"7\"><note>n</note><item sku=\"a\"/><item sku=\"b\"></item><item sku=\"c\"/></order>";
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("[order:7:0, order.item:a, order.item:b]", seen.toString());
	}

	@Test
	public void aWholeElementKeepsItsContentAroundTheOtherListenersOfItsPathAndChildren() throws Exception {
		final List<String> seen = new ArrayList<String>();
		SAXJAXBListener<Order> listener = new SAXJAXBListener<Order>() {
			public void action(String _path, Class<Order> _clazz, Order _order) {
				seen.add(_path + ":" + _order.id + ":" + _order.items.size());
			}
		};
		SAXJAXBParser parser = new SAXJAXBParser();
		parser.registerJAXBListener("order", Order.class, listener);
		parser.registerAttributeJAXBListener("order", false, Order.class, listener);
		parser.registerAttributeJAXBListener("order.item", false, Order.class, listener);
		parser.registerAttributeJAXBListener("order.note", true, Order.class, listener);
		String xml = "<order id=\"7\"><note>n</note><item sku=\"a\"/><item sku=\"b\"></item></order>";
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("[order:7:0, order.note:7:0, order.item:7:1, order.item:7:1, order:7:2]", seen.toString());
	}
}
