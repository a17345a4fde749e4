/*
 * A bean used both as the JAXB root element parsed from the example's XML files and as the
 * Hibernate entity those values are saved as.
 */
package com.quarino.examples.flow;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A row of the example's database, read from an XML file.
 */
@Entity
@XmlRootElement
public class Item {
	private Long id;
	private String name;
	private int quantity;

	/**
	 * The mapping sits on the getter, so Hibernate reads every column through the properties.
	 * Parsed items have no id element, so id stays null until a save generates it.
	 */
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long _id) {
		this.id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int _quantity) {
		this.quantity = _quantity;
	}
}
