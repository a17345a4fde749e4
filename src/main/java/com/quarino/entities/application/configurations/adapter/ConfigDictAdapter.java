/*
 * Read-only view of one configuration dictionary entry: its code, description, type, editable and
 * updatable flags and default value.
 */
package com.quarino.entities.application.configurations.adapter;

import com.quarino.dictionaries.ClassType;

public interface ConfigDictAdapter {
	String getCode();

	String getDescription();

	ClassType getType();

	boolean isEditable();

	boolean isUpdatable();

	Object getDefaultValue();
}
