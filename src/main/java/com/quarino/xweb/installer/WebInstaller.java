package com.quarino.xweb.installer;

import com.lynxit.utils.installer.DbDataInstaller;
import com.lynxit.xweb.auth.ResourceCollection;
import com.lynxit.xweb.hibernateentities.groups.Group;
import com.lynxit.xweb.hibernateentities.groups.SystemGroup;
import com.lynxit.xweb.hibernateentities.groups.UserGroup;
import com.lynxit.xweb.modules.hibernateentities.Function;
import com.lynxit.xweb.modules.hibernateentities.FunctionKey;
import com.lynxit.xweb.modules.hibernateentities.Module;
import com.lynxit.xweb.modules.hibernateentities.ModuleType;
import com.lynxit.xweb.users.PasswordUtils;
import com.lynxit.xweb.users.hibernateentities.XWebUser;
import com.lynxit.xweb.xmenu.entities.HibernateMappedMenuItem;
import com.lynxit.xweb.xmenu.entities.SimpleMenuItem;
import com.lynxit.xweb.xmenu.exception.InvalidMenuItemException;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.xweb.installer.adapters.FunctionDictAdapter;
import com.quarino.xweb.installer.adapters.GroupDictAdapter;
import com.quarino.xweb.installer.adapters.MenuDictAdapter;
import com.quarino.xweb.installer.adapters.ModuleDictAdapter;
import com.quarino.xweb.installer.adapters.ResourceCollectionDictAdapter;
import com.quarino.xweb.installer.adapters.UserDictAdapter;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.hibernate.Session;

/**
 * Base class to project web-installers
 * 
 * This class has all the base functionalities in web installer. Subclasses set the dictionary
 * class fields (modules, menus, resource collections, groups, users) to choose what is installed;
 * each step runs only if its dictionary class is set. Steps depend on the ones before them
 * (e.g. groups refer to functions, menus and resource collections already installed).
 *
 */
public abstract class WebInstaller implements DbDataInstaller{
	/**
	 * Each web applications has some logical modules that rapresent
	 * the application. Each module contains some functionalities able of 
	 * representing the real functionalities the user uses in the module. 
	 * 
	 * Modules may be different from simple menues.
	 */
	protected Class<? extends ModuleDictAdapter> moduleDictClass = null;
	

	/**
	 * Menus are separated from modules because a menu 
	 * could contains subMenues
	 */
	protected Class<? extends MenuDictAdapter> menuDictClass = null;

	
	/**
	 * A resource collection is a URI pattern that defines a set of
	 * URI the user may access. Resources are used to enrich the 
	 * concept "page" in case of complex systems using both complex 
	 * menues and complex functionalities.
	 */
	protected Class<? extends ResourceCollectionDictAdapter> resourceCollectionDictClass = null;
	
	
	
	/**
	 * A group is a pool of users. By groups a key rule is defined.
	 * A group is logical rapresentation of a set of users. Each user
	 * can belong to more then one group.
	 */
	protected Class<? extends GroupDictAdapter> groupDictClass = null;
	
	
	
	/**
	 * An user is something able to access to application
	 * using a set of functionalities. Users with similar 
	 * permission belong to a group.
	 */
	protected Class<? extends UserDictAdapter> userDictClass = null;	
	
	
	protected abstract void preUserData(org.hibernate.Session _session);
	
	
	
	
	/**
	 * Order matters: groups refer to functions, menus and resource collections, so those must be
	 * saved first. preUserData always runs before any dictionary step and postUserData after the
	 * last one, even when no dictionary class is set.
	 */
	public void createData(Session _session) {
		
		preUserData(_session);
		
		if (moduleDictClass != null)
			this.createModule(_session);
		if (menuDictClass != null)
			this.createMenus(_session);
		if (resourceCollectionDictClass != null)
			this.createResourceCollections(_session);
		if (groupDictClass != null)
			this.createGroups(_session);
		if (userDictClass != null)
			this.createUsers(_session);

		postUserData(_session);
	}
	
	
	
	protected abstract void postUserData(org.hibernate.Session _session);
	
	
	
	
	/**
	 * Insert all the modules of the module dictionary, with their functions
	 */
	protected void createModule(Session _session) {
		Module module = null;
		Function function = null;
		ModuleType customType = null;

		/**
		 * Getting CUSTOM module type to assign to all the modules.
		 */
		customType = (ModuleType) _session.get(ModuleType.class, 4);
		if (customType == null)
			throw new RuntimeException("Module type CUSTOM (4) doesn't exist. Please install DB from scratch");

		for ( ModuleDictAdapter moduleDict : this.moduleDictClass.getEnumConstants() ){
			
			module=new Module();
			module.setId(moduleDict.getId());
			module.setType(customType);
			module.setTitle(moduleDict.getTitle());
			module.setAdminUri(moduleDict.getAdminUri());
			module.setDescription(moduleDict.getDescription());
			module.setIcon1(moduleDict.getIcon1());
			
			// The module is saved before its functions, because each Function is built with this
			// module as its owner.
			_session.save(module);
			
			
			if (moduleDict.getFunctions() != null){
				
				for (FunctionDictAdapter functionality : moduleDict.getFunctions().getEnumConstants()){
					
					function=new Function (functionality.getCode(), functionality.getUrl(), functionality.getName(), module);			
					
					_session.save(function);
					
					// The function set is created only when it is first needed, so a module with
					// no functions is left with whatever set it already had.
					if (module.getFunctions() == null)
						module.setFunctions(new HashSet<Function>());
					
					module.getFunctions().add(function);
				}
			}
		}
	}
	
	
	
	protected void createMenus(Session _session) {
		HashSet<Class<? extends MenuDictAdapter>> processedMenus = null;
		Queue<MenuBean> processingQueue = null;
		MenuBean menuBean = null;
		HibernateMappedMenuItem menu = null;
		SimpleMenuItem rootItem = null;
		HibernateMappedMenuItem fpmMenu = null;
		
		
		try {
			

			/** 
			 *  Delete FPM menu, removing its EVERYONE and LOGGED_USERS permissions
			 */	
			if ((fpmMenu = HibernateUtils.getEntity(_session, HibernateMappedMenuItem.class, "/fpm")) != null ){
				fpmMenu.removePermission((Group)_session.get(Group.class, "EVERYONE"));
				fpmMenu.removePermission((Group)_session.get(Group.class, "LOGGED_USERS"));
				_session.delete(fpmMenu);
			}
			
			
			/** 
			 *  Root menu must already exist
			 */
			rootItem = HibernateUtils.getEntity(_session, SimpleMenuItem.class, "/");
			if (rootItem == null)
				throw new RuntimeException("Root menu Root ('/') doesn't exist. Please install DB from scratch");
			
			/**
			 *  Deleting fpm menu
			 */
			rootItem.removeChild(fpmMenu);
			
			
			/**
			 *  Beginning with recursive menu auto-installer
			 */		
			processedMenus = new HashSet<Class<? extends MenuDictAdapter>>();
			// Breadth-first queue of (dictionary entry, parent) pairs. Every parent is saved
			// before its children are taken from the queue.
			processingQueue = new LinkedList<MenuBean>();
			
			
			/**
			 * Top-level menus get the root menu as parent
			 */
			for ( MenuDictAdapter menuDict : this.menuDictClass.getEnumConstants() )
				processingQueue.add(new MenuBean(menuDict, rootItem));
			// Records dictionary classes already expanded. Reaching one again stops the install.
			// Example: top dict A has a menu with submenu dict B, and a menu in B points back to
			// A. A is already recorded, so an exception is thrown. The same happens when two menus
			// share one submenu dict class.
			processedMenus.add(menuDictClass);
			
			
			
			while (!processingQueue.isEmpty()){
				
				menuBean = processingQueue.poll();
				
				/**
				 * Getting HibernateMappedMenuItem object related to the menu. It may be a subtype of menu
				 */
				menu = getMenu(_session, menuBean);
				
				
				/**
				 * Adding menu to DB
				 */
				_session.save(menu);
				
				
				/**
				 * Attach the menu to its parent if the parent is a SimpleMenuItem and doesn't already contain it
				 */
				if ( (menuBean.father instanceof SimpleMenuItem) && (!menuBean.father.getChildren().contains(menu)) )
					((SimpleMenuItem)menuBean.father).addChild(menu);
				
				
				/**
				 * First controlling recursive definition of submenues. Submenu dictionary classes
				 * previously processed are stored in processedMenus HashSet; finding one again
				 * means a recursive definition.
				 */
				if (menuBean.menuDict.getSubmenuDict() != null){
					
					// Checked before the children are queued, so a cycle fails before it can loop
					// forever.
					if(processedMenus.contains(menuBean.menuDict.getSubmenuDict()))
						 throw new RuntimeException("Detected recursive menu definition. MenuDict [" 
								 				   + menuBean.menuDict.getSubmenuDict().getName() 
								 				   + "] of menu [" 
								 				   + menu.getId() 
								 				   + "] previously defined");
					
					/** 
					 *  Class per Class: add all the submenues enum menus related to current menu 
					 *  to the processing queue (breadth-first).
					 */
					for ( MenuDictAdapter menuDict : menuBean.menuDict.getSubmenuDict().getEnumConstants() )
						processingQueue.add(new MenuBean(menuDict, menu));
					
					processedMenus.add(menuBean.menuDict.getSubmenuDict());
				}
			}


		} catch (InvalidMenuItemException e){
			
			throw new RuntimeException(e);
			
		}		
	}
	
	


	/**
	 * One queue element: the dictionary entry to install and the menu item it goes under.
	 */
	final public class MenuBean{
		public HibernateMappedMenuItem father = null;
		public MenuDictAdapter menuDict = null;
		
		MenuBean(MenuDictAdapter _menuDict, HibernateMappedMenuItem _father){
			menuDict = _menuDict;
			father = _father;
		}
	}
	
	
	/**
	 * Get menu object from menuDict. If menuDict defines an existent menu, it is loaded from DB,
	 * otherwise a new SimpleMenuItem is created.
	 */
	protected HibernateMappedMenuItem getMenu(Session _session, MenuBean _menuBean){
		HibernateMappedMenuItem reply = null;
		
		// Existing menus are loaded by their code and keep their stored fields. Only new ones take
		// name, URL and icons from the dictionary.
		if (_menuBean.menuDict.isExistent())
			reply = HibernateUtils.getEntity(_session, HibernateMappedMenuItem.class , _menuBean.menuDict.getCode());
		else{
			
			reply = new SimpleMenuItem(_menuBean.menuDict.getCode(), _menuBean.menuDict.getName(), _menuBean.menuDict.getUrl());
			// New menu items are always created with language "en".
			reply.setLanguageId("en");
			reply.setIcon1(_menuBean.menuDict.getUrlIcon1());
			reply.setIcon2(_menuBean.menuDict.getUrlIcon2());
		}
		
		return reply;
	}	
	
	

	protected void createResourceCollections(Session _session) {
		ResourceCollection resource = null;
		
		// These two collections are deleted if they exist; a missing one is not an error.
		if ( (resource =  (ResourceCollection)_session.get(ResourceCollection.class, "fpm")) != null)
			_session.delete(resource);
		if ( (resource =  (ResourceCollection)_session.get(ResourceCollection.class, "homepage")) != null)
			_session.delete(resource);

		
		for ( ResourceCollectionDictAdapter resourceCollection :  this.resourceCollectionDictClass.getEnumConstants()){
			
			resource = new ResourceCollection(resourceCollection.getName(), 
											  resourceCollection.getDescription(), 
											  resourceCollection.getUrlPattern(),
											  resourceCollection.isRestrictionEnabled());
			
			_session.save(resource);
		}
	}

	
	
	protected void createGroups(Session _session) {
			Group group = null;
			Function functionEntity = null;
			SimpleMenuItem menuItem = null;
			ResourceCollection resourceCollection = null;
			
			
			/**
			 * Installation of target groups
			 */
			for ( GroupDictAdapter groupElement : this.groupDictClass.getEnumConstants() ){
				
				// System groups must already exist and are only loaded. User groups are created
				// and saved here before any association refers to them.
				if (groupElement.isSystemGroup())
					group = HibernateUtils.getEntity(_session, SystemGroup.class, groupElement.getCode());
				else{
					group = new UserGroup();
					group.setId(groupElement.getCode());
					group.setDescription(groupElement.getName());
					_session.save(group);
				}

				/*
				 * Update functionalities that has this user group as association
				 */
				if (groupElement.getFunctions() != null){

					for ( FunctionDictAdapter function : groupElement.getFunctions() ){
						
						// Functions are found by module id plus code, so createModule must already
						// have installed them.
						functionEntity =  (Function)_session.get(Function.class, new FunctionKey(function.getModule().getId(), function.getCode()));
						// Both sides of the function-group link are updated, so each side lists
						// the other.
						functionEntity.addGroup(group);
						
						_session.update(functionEntity);
						
						group.getFunctions().add(functionEntity);
					}
				}
				
				/**
				* Update menus that has this user group as association
				 */
				if (groupElement.getMenus() != null){
					
					for ( String menu : groupElement.getMenus() ){
						
						menuItem = (SimpleMenuItem)_session.get(SimpleMenuItem.class, menu);
						// Menu codes are looked up as SimpleMenuItem and granted to the group with
						// the flag true.
						menuItem.addPermission(group, true);
						_session.update(menuItem);
					}
				}
				
				/**
				 * Update resource Collection that has this user group as association
				 */
				if (groupElement.getResourceCollections() != null){
					
					for ( String resource : groupElement.getResourceCollections() ){
						
						resourceCollection = (ResourceCollection)_session.get(ResourceCollection.class, resource);
						resourceCollection.getGroups().add(group);
						_session.update(resourceCollection);

					}
				}				
				
				// Saves the associations the group gained during this pass.
				_session.update(group);
			}
	}
	
	
	
	protected void createUsers(Session _session) {
		XWebUser xwebUser = null;
		

		// Deleted if present before the dictionary users are created.
		if ( (xwebUser =  (XWebUser)_session.get(XWebUser.class, "xweb.dev")) != null)
			_session.delete(xwebUser);

		
		/**
		 * Creating users from enum
		 */
		for ( UserDictAdapter user :  this.userDictClass.getEnumConstants()){
			
			if (user.isExistent()){
				
				// Hibernate load returns a proxy without checking the row, so a missing user fails
				// only when the proxy is first used. Only locale and groups change here; password
				// and other fields stay as stored.
				xwebUser = (XWebUser)_session.load(XWebUser.class, user.getId());
				
				// Builds a language-only locale: "it" gives language "it" with no country.
				xwebUser.setLocale(new Locale(user.getLocale()));
				
				 for(String group : user.getGroups() )
					 xwebUser.addGroup(group);
							
				_session.update(xwebUser);
			}
			else{

				xwebUser = new XWebUser();
				xwebUser.setId(user.getId());
				// Only the hash from PasswordUtils is stored, never the plain dictionary password.
				xwebUser.setPassword(PasswordUtils.hashPassword(user.getPassword()));
				xwebUser.setHomepage(user.getHomepage());
				xwebUser.setFirstname(user.getFirstName());
				xwebUser.setLastname(user.getLastName());
				xwebUser.setEmail(user.getEmail());
				xwebUser.setGender(user.getGender());
				xwebUser.setLocale(new Locale(user.getLocale()));
				
				
				for(String group : user.getGroups())
					xwebUser.addGroup(group);

				_session.save(xwebUser);
			}
		}		
	}
}
