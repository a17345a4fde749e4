/*
 * Round-trips an Order through JAXBUtils marshalling and unmarshalling, then checks that truncated
 * XML fails as an FPMException with JAXBUNMARSHALLERROR.
 */
package com.quarino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.xml.Order;

public class JAXBUtilsTest {

	@Test
	public void anAnnotatedObjectGoesToXmlAndBackAndBadXmlIsReported() throws Exception {
		JAXBContext context = JAXBUtils.getJAXBContext(Order.class);
		Order order = JAXBUtils.unmarshall(context, Order.class, JAXBUtils.marshall(context, new Order(3, "a", "b")));
		assertEquals(3, order.id);
		// items.get(1) is the second item given to the constructor, so its sku is b.
		assertEquals("b", order.items.get(1).sku);
		try {
			// The input is a cut-off start tag, which no XML parser accepts.
			JAXBUtils.unmarshall(context, Order.class, "<order id=".getBytes("UTF-8"));
			fail("malformed XML must be refused");
		} catch (FPMException e) {
			assertEquals(BasicErrorDict.JAXBUNMARSHALLERROR.getMessageKey(), e.getMessageKey());
		}
	}
}
