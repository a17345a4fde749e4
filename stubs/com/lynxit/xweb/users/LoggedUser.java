/*
 * Stand-in for the web framework's logged user (com.lynxit.xweb), which no registry serves. The
 * framework keeps it in the HttpSession under "LOGGED_USER".
 */
package com.lynxit.xweb.users;

import java.util.Locale;

public interface LoggedUser extends User, Cloneable {
	String getId();

	Locale getLocale();

	boolean isInGroup(String _groupName);
}
