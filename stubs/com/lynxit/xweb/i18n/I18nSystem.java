/*
 * Stand-in for the web framework's i18n system (com.lynxit.xweb), which no registry serves.
 * It hands out the application's message bundles by name from the class path of the current thread
 * (in a web application, its own classes).
 */
package com.lynxit.xweb.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class I18nSystem {
	private static final I18nSystem INSTANCE = new I18nSystem();

	public static I18nSystem getInstance() {
		return INSTANCE;
	}

	/** A null locale (an anonymous user's) takes the default one. */
	public ResourceBundle getBundle(String _name, Locale _locale) {
		return ResourceBundle.getBundle(_name, _locale != null ? _locale : Locale.getDefault(), Thread.currentThread().getContextClassLoader());
	}
}
