/*
 * Stand-in for the web framework's function key (com.lynxit.xweb), which no registry serves: a function
 * is known by its module id and its code.
 */
package com.lynxit.xweb.modules.hibernateentities;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class FunctionKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String moduleId;
	private String code;

	protected FunctionKey() {
	}

	public FunctionKey(String _moduleId, String _code) {
		moduleId = _moduleId;
		code = _code;
	}

	public boolean equals(Object _other) {
		return _other instanceof FunctionKey && moduleId.equals(((FunctionKey) _other).moduleId)
				&& code.equals(((FunctionKey) _other).code);
	}

	public int hashCode() {
		return moduleId.hashCode() * 31 + code.hashCode();
	}
}
