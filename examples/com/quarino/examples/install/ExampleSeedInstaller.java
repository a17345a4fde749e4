package com.quarino.examples.install;

import com.lynxit.utils.installer.DbDataInstaller;
import com.lynxit.xweb.hibernateentities.groups.SystemGroup;
import com.lynxit.xweb.xmenu.entities.SimpleMenuItem;

import org.hibernate.Session;

/**
 * The web framework's own rows, which an application's database holds before WebInstaller runs:
 * module type CUSTOM (4), the root menu "/" and the system groups EVERYONE and LOGGED_USERS.
 */
public class ExampleSeedInstaller implements DbDataInstaller {

	public void createData(Session _session) {
		_session.createSQLQuery("insert into XWEB_MODULE_TYPES (id) values (:id)").setInteger("id", 4).executeUpdate();
		_session.save(new SimpleMenuItem("/", "Home", "/index.jsp"));
		for (String id : new String[] { "EVERYONE", "LOGGED_USERS" }) {
			SystemGroup group = new SystemGroup();
			group.setId(id);
			_session.save(group);
		}
	}
}
