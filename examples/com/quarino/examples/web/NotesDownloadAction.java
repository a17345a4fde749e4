/*
 * Builds the download as a map from file name to content. notes.txt holds the text of every saved
 * Note in id order, each followed by a newline. user.txt holds the logged user's id.
 */
package com.quarino.examples.web;

import com.lynxit.webcomp.commands.form.ValidationException;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.xweb.actions.DownloadBasicAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/** Downloads the saved notes, one line each, and the user's id as a ZIP. */
public class NotesDownloadAction extends DownloadBasicAction {

	/**
	 * Nothing is checked, so the error list is left unchanged.
	 */
	public void validate(Map<String, Object> _parameters, List<ValidationException> _errors) {
	}

	protected Map<String, String> downloadFiles(HttpServletRequest _request, Session _session, LoggedUser _user,
			Map<String, Object> _parameters) throws FPMException {
		StringBuilder notes = new StringBuilder();
		// With no notes, notes.txt is empty. A note whose text is null is written as the four
		// letters null, because StringBuilder.append prints a null String that way.
		for (Object note : _session.createQuery("from Note order by id").list()) {
			notes.append(((Note) note).getText()).append('\n');
		}
		Map<String, String> files = new HashMap<String, String>();
		files.put("notes.txt", notes.toString());
		files.put("user.txt", _user.getId());
		return files;
	}
}
