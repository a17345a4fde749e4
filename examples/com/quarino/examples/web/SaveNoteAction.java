package com.quarino.examples.web;

import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.managers.ConfigManager;
import com.quarino.xweb.actions.BasicAction;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/** Saves the note "text" of a logged user; a text over 20 characters is refused after the save. */
public class SaveNoteAction extends BasicAction {

	public ConfigManager getConfigManager() {
		return ConfigManager.getAvaliableInstance();
	}

	public Map<String, String> performAction(HttpServletRequest _request, Session _session, LoggedUser _user,
			Map<String, Object> _parameters) throws FPMException {
		String text = (String) _parameters.get("text");
		_session.save(new Note(text));
		return text.length() > 20 ? Collections.singletonMap("text", "Too long") : null;
	}
}
