/*
 * Splits a note save into a check and a write. validate adds a required-field error for text when
 * that value is absent or empty. performAction saves a new Note holding that text through the
 * session it is given.
 */
package com.quarino.examples.web;

import com.lynxit.webcomp.commands.form.ValidationException;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.xweb.actions.EnhancedBasicAction;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/** Saves the note "text", which must be given, for any user. */
public class CheckedSaveNoteAction extends EnhancedBasicAction {

	public void validate(Map<String, Object> _parameters, List<ValidationException> _errors) throws FPMException {
		// Null and "" both count as missing, but a text of only spaces passes; the error is tied
		// to the field text.
		if (_parameters.get("text") == null || "".equals(_parameters.get("text"))) {
			_errors.add(new ValidationException("error.required", "text", null));
		}
	}

	public void performAction(HttpServletRequest _request, Session _session, LoggedUser _user,
			Map<String, Object> _parameters) throws FPMException {
		_session.save(new Note((String) _parameters.get("text")));
	}
}
