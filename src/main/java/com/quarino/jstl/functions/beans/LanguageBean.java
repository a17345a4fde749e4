package com.quarino.jstl.functions.beans;

/**
 * A language: its ISO code and its localized name. Sorts by name.
 */
public class LanguageBean implements Comparable<LanguageBean> {
	private String code = null;
	private String name = null;

	public LanguageBean(String _code, String _name) {
		this.code = _code;
		this.name = _name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int compareTo(LanguageBean _other) {
		return String.valueOf(name).compareTo(String.valueOf(_other.getName()));
	}
}
