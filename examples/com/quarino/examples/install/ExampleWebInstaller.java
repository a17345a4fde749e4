/*
 * Describes the example application's web data as enum dictionaries that WebInstaller reads. The
 * constructor gives it one dictionary class per kind, and the enums refer to each other: functions
 * name their module, a menu names its submenu class, groups name functions, menu codes and
 * resource collection names, and the user names group codes.
 */
package com.quarino.examples.install;

import com.quarino.xweb.installer.WebInstaller;
import com.quarino.xweb.installer.adapters.FunctionDictAdapter;
import com.quarino.xweb.installer.adapters.GroupDictAdapter;
import com.quarino.xweb.installer.adapters.MenuDictAdapter;
import com.quarino.xweb.installer.adapters.ModuleDictAdapter;
import com.quarino.xweb.installer.adapters.ResourceCollectionDictAdapter;
import com.quarino.xweb.installer.adapters.UserDictAdapter;

import org.hibernate.Session;

/**
 * The example application's web data: the notes module with two functions, a "Notes" menu with two
 * entries under it, the notes pages as a resource collection, the group EDITORS (LOGGED_USERS may list
 * notes) and the user anna.
 */
public class ExampleWebInstaller extends WebInstaller {

	/**
	 * These are inherited fields. No function dictionary is set, so Functions is reachable only
	 * through Modules.getFunctions.
	 */
	public ExampleWebInstaller() {
		moduleDictClass = Modules.class;
		menuDictClass = Menus.class;
		resourceCollectionDictClass = Resources.class;
		groupDictClass = Groups.class;
		userDictClass = Users.class;
	}

	/**
	 * Both hooks are left empty, so nothing is written before or after the user rows.
	 */
	protected void preUserData(Session _session) {
	}

	protected void postUserData(Session _session) {
	}

	public enum Modules implements ModuleDictAdapter {
		NOTES;

		public String getId() { return "notes"; }
		public String getTitle() { return "Notes"; }
		public String getAdminUri() { return "/notes/admin.jsp"; }
		public String getDescription() { return "Notes kept by the users"; }
		public String getIcon1() { return "notes.png"; }
		public Class<? extends FunctionDictAdapter> getFunctions() { return Functions.class; }
	}

	public enum Functions implements FunctionDictAdapter {
		/**
		 * Every function returns Modules.NOTES from getModule, which matches the class that
		 * Modules.getFunctions returns.
		 */
		LIST("list", "/notes/list.jsp", "List notes"), EDIT("edit", "/notes/edit.jsp", "Edit a note");

		private final String code, url, name;

		Functions(String _code, String _url, String _name) {
			code = _code;
			url = _url;
			name = _name;
		}

		public String getCode() { return code; }
		public String getUrl() { return url; }
		public String getName() { return name; }
		public ModuleDictAdapter getModule() { return Modules.NOTES; }
	}

	public enum Menus implements MenuDictAdapter {
		/**
		 * The code /notes is the prefix of both submenu codes and is the menu code that EDITORS is
		 * granted.
		 */
		NOTES("/notes", "Notes", "/notes/list.jsp", NoteMenus.class);

		private final String code, name, url;
		private final Class<? extends MenuDictAdapter> submenuDict;

		Menus(String _code, String _name, String _url, Class<? extends MenuDictAdapter> _submenuDict) {
			code = _code;
			name = _name;
			url = _url;
			submenuDict = _submenuDict;
		}

		/**
		 * The internal code is the constant's name, NOTES, not the URL-like code.
		 */
		public String getInternalCode() { return name(); }
		public String getCode() { return code; }
		public String getName() { return name; }
		public String getUrl() { return url; }
		public String getUrlIcon1() { return "menu.png"; }
		public String getUrlIcon2() { return null; }
		public boolean isExistent() { return false; }
		public Class<? extends MenuDictAdapter> getSubmenuDict() { return submenuDict; }
	}

	/** A submenu dictionary is another class: WebInstaller refuses to expand one class twice. */
	public enum NoteMenus implements MenuDictAdapter {
		/**
		 * The codes are built from the parent's code, giving /notes/list and /notes/edit;
		 * LOGGED_USERS refers to the first of these.
		 */
		LIST(Menus.NOTES.getCode() + "/list", "List", "/notes/list.jsp"), EDIT(Menus.NOTES.getCode() + "/edit", "Edit", "/notes/edit.jsp");

		private final String code, name, url;

		NoteMenus(String _code, String _name, String _url) {
			code = _code;
			name = _name;
			url = _url;
		}

		public String getInternalCode() { return name(); }
		public String getCode() { return code; }
		public String getName() { return name; }
		public String getUrl() { return url; }
		public String getUrlIcon1() { return null; }
		public String getUrlIcon2() { return null; }
		public boolean isExistent() { return false; }
		/**
		 * A null submenu dictionary ends the menu tree at these entries.
		 */
		public Class<? extends MenuDictAdapter> getSubmenuDict() { return null; }
	}

	public enum Resources implements ResourceCollectionDictAdapter {
		NOTES;

		public String getName() { return "notes"; }
		public String getDescription() { return "The notes pages"; }
		public String getUrlPattern() { return "/notes/*"; }
		public boolean isRestrictionEnabled() { return true; }
	}

	public enum Groups implements GroupDictAdapter {
		/**
		 * EDITORS is not a system group. It gets both functions, the whole /notes menu and the
		 * notes resource collection, which it names through Resources.getName.
		 */
		EDITORS("Note editors", false, new FunctionDictAdapter[] { Functions.LIST, Functions.EDIT }, new String[] { "/notes" }, new String[] { "notes" }),
		/**
		 * LOGGED_USERS is a system group, and ExampleSeedInstaller saves a row with that id. It
		 * gets only LIST and the /notes/list menu, and its resource collection array is null
		 * rather than empty.
		 */
		LOGGED_USERS("Logged users", true, new FunctionDictAdapter[] { Functions.LIST }, new String[] { "/notes/list" }, null);

		private final String name;
		private final boolean systemGroup;
		private final FunctionDictAdapter[] functions;
		private final String[] menus, resourceCollections;

		Groups(String _name, boolean _systemGroup, FunctionDictAdapter[] _functions, String[] _menus, String[] _resourceCollections) {
			name = _name;
			systemGroup = _systemGroup;
			functions = _functions;
			menus = _menus;
			resourceCollections = _resourceCollections;
		}

		/**
		 * The group code is the constant's name, and Users.getGroups uses that name to link the
		 * user to the groups.
		 */
		public String getCode() { return name(); }
		public String getName() { return name; }
		public FunctionDictAdapter[] getFunctions() { return functions; }
		public String[] getMenus() { return menus; }
		public String[] getResourceCollections() { return resourceCollections; }
		public boolean isSystemGroup() { return systemGroup; }
	}

	public enum Users implements UserDictAdapter {
		ANNA;

		public String getId() { return "anna"; }
		public boolean isExistent() { return false; }
		public String getPassword() { return "anna-secret"; }
		public String getHomepage() { return "/notes/list.jsp"; }
		public String getFirstName() { return "Anna"; }
		public String getLastName() { return "Rossi"; }
		public String getEmail() { return "anna@example.org"; }
		public String getGender() { return "F"; }
		public String getLocale() { return "it"; }
		/**
		 * The codes come from Groups.getCode, so renaming a Groups constant changes the codes on
		 * both sides at once.
		 */
		public String[] getGroups() { return new String[] { Groups.EDITORS.getCode(), Groups.LOGGED_USERS.getCode() }; }
	}
}
