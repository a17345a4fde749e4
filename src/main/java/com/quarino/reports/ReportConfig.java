/*
 * Configuration entries of the report module, with the same getters as the other ConfigDictAdapter
 * enums. Its one constant names the class of the report processor factory, stored as a very long
 * string.
 */
package com.quarino.reports;

import com.quarino.dictionaries.ClassType;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;

/**
 * Configurations of the reports.
 */
public enum ReportConfig implements ConfigDictAdapter {
	/**
	 * The default is the fully qualified class name, as a String rather than an instance, so
	 * another factory class can be configured by name.
	 */
	REPORTPROCESSORFACTORY("report.processor.factory", "Class of the factory of report processors", ClassType.VERYLONGSTRING, DefaultReportProcessorFactory.class.getName(), true, true);

	private String code = null;
	private String description = null;
	private ClassType type = null;
	private Object defaultValue = null;
	private boolean updatable = false;
	private boolean editable = false;

	/**
	 * As in BasicConfig, updatable comes before editable in the parameter list.
	 */
	ReportConfig(String _code, String _description, ClassType _type, Object _defaultValue, boolean _updatable, boolean _editable) {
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
