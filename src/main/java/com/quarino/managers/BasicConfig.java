/*
 * Framework-level configuration entries. Each constant exposes its code, description, ClassType,
 * default value and the updatable and editable flags through the ConfigDictAdapter getters.
 */
package com.quarino.managers;

import com.quarino.dictionaries.ClassType;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;

/**
 * Configurations of the framework itself.
 */
public enum BasicConfig implements ConfigDictAdapter {
	/**
	 * The default must stay a Boolean because ConfigManager casts this setting to Boolean.
	 */
	ENABLEPERFORMANCEMANAGER("performance.manager.enabled", "Times the analysed code sections", ClassType.BOOLEAN, Boolean.FALSE, true, true);

	private String code = null;
	private String description = null;
	private ClassType type = null;
	private Object defaultValue = null;
	private boolean updatable = false;
	private boolean editable = false;

	/**
	 * The parameters run updatable then editable. The one constant passes true for both, so a
	 * swapped pair shows nowhere here. BasicErrorDict names an editable but not updatable
	 * configuration as an error.
	 */
	BasicConfig(String _code, String _description, ClassType _type, Object _defaultValue, boolean _updatable, boolean _editable) {
		code = _code;
		description = _description;
		type = _type;
		defaultValue = _defaultValue;
		editable = _editable;
		updatable = _updatable;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public ClassType getType() {
		return type;
	}

	/**
	 * Returned as Object, so callers cast it according to getType.
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isUpdatable() {
		return updatable;
	}
}
