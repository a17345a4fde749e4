/*
 * Stand-in for the maker's bean helpers (com.lynxit.utils), which no registry serves.
 */
package com.lynxit.utils.beans;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BeanUtils {

	/**
	 * A deep copy, made by serializing the object and reading it back.
	 */
	public static Object clone(Serializable _object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(_object);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The value of a readable property (getX or isX) of the bean.
	 */
	public static Object getBeanPropertyValue(Object _bean, String _property) {
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(_bean.getClass()).getPropertyDescriptors())
				if (property.getName().equals(_property) && property.getReadMethod() != null)
					return property.getReadMethod().invoke(_bean);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException("No readable property " + _property + " in " + _bean.getClass().getName());
	}
}
