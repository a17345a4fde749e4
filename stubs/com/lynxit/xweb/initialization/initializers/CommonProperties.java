/*
 * Stand-in for the web framework's common settings (com.lynxit.xweb), which no registry serves. It
 * holds the character encoding of requests and pages (UTF-8 unless the front controller's
 * configuration names another).
 */
package com.lynxit.xweb.initialization.initializers;

public class CommonProperties {
	private static final CommonProperties INSTANCE = new CommonProperties();

	private String encoding = "UTF-8";

	public static CommonProperties getInstance() {
		return INSTANCE;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String _encoding) {
		encoding = _encoding;
	}
}
