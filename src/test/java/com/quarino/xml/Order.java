package com.quarino.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** A tiny JAXB document shared by the XML, JAXB and zip tests: an order with items. */
@XmlRootElement(name = "order")
public class Order {
	@XmlAttribute public int id;
	@XmlElement(name = "item") public List<Item> items = new ArrayList<Item>();

	public Order() {
	}

	public Order(int _id, String... _skus) {
		id = _id;
		for (String sku : _skus) items.add(new Item(sku));
	}

	@XmlRootElement(name = "item")
	public static class Item {
		@XmlAttribute public String sku;

		public Item() {
		}

		public Item(String _sku) {
			sku = _sku;
		}
	}
}
