/*
 * Contract for an action run inside a Hibernate session for a logged user, returning a map of
 * string results.
 */
package com.quarino.xweb.actions;

import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

public interface TransactionalAction {
	public Map<String, String> performAction(HttpServletRequest request,
						 					 Session session,
						 					 LoggedUser loggedUser,
						 					 Map<String, Object> parameters) throws FPMException;
}
