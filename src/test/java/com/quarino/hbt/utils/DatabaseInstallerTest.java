/*
 * Installs data into in-memory H2 databases and checks the rows with plain JDBC. The first test
 * loads the example Ant build file and runs its default target against the URL given as a user
 * property. The second configures the DatabaseInstaller task by hand with three installer classes,
 * the last of which cannot install. It then checks that the failure leaves no rows from any of the
 * three.
 */
package com.quarino.hbt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lynxit.utils.installer.DbInstaller;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.StringJoiner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class DatabaseInstallerTest {

	/**
	 * Joins each row's first two columns as "a=b", separated by commas, giving "" when there are
	 * no rows; try-with-resources closes the result set and the connection.
	 */
	private static String rows(String _url, String _sql) throws Exception {
		StringJoiner reply = new StringJoiner(",");
		try (Connection conn = DriverManager.getConnection(_url, "sa", ""); ResultSet rs = conn.createStatement().executeQuery(_sql)) {
			while (rs.next())
				reply.add(rs.getString(1) + "=" + rs.getString(2));
		}
		return reply.toString();
	}

	@Test
	public void exampleBuildFileInstallsTheWebData() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the build's connections
		// close, so rows() can still read it.
		String url = "jdbc:h2:mem:installer;DB_CLOSE_DELAY=-1";
		Project project = new Project();
		// A user property cannot be overridden by properties set in the build file, so the build
		// writes to this database.
		project.setUserProperty("db.url", url);
		File buildFile = new File("examples/install/build.xml").getAbsoluteFile();
		project.init();
		// Surefire's basedir system property would otherwise stand for the build file's folder.
		project.setBaseDir(buildFile.getParentFile());
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget(project.getDefaultTarget());

		assertEquals("notes=4", rows(url, "select id, type_id from XWEB_MODULES"));
		assertEquals("edit=EDITORS,list=EDITORS,list=LOGGED_USERS", rows(url, "select functions_code, groups_id from XWEB_FUNCTION_GROUPS order by 1, 2"));
		// The menu items form a tree rooted at "/" with a null parent, and each item points to the
		// path above it.
		assertEquals("/=null,/notes=/,/notes/edit=/notes,/notes/list=/notes", rows(url, "select id, parentId from XWEB_MENU_ITEMS order by 1"));
		assertEquals("/notes=EDITORS,/notes/edit=EDITORS,/notes/list=EDITORS,/notes/list=LOGGED_USERS",
				rows(url, "select XWEB_MENU_ITEMS_id, permissions_id from XWEB_MENU_PERMISSIONS order by 1, 2"));
		assertEquals("notes=EDITORS", rows(url, "select XWEB_RESOURCE_COLLECTIONS_name, groups_id from XWEB_RESOURCE_COLLECTION_GROUPS"));
		assertEquals("EDITORS=USER", rows(url, "select id, GROUP_TYPE from XWEB_GROUPS where GROUP_TYPE = 'USER'"));
		assertEquals("anna=EDITORS,anna=LOGGED_USERS", rows(url, "select XWebUser_id, GROUP_ID from XWEB_USER_GROUPS order by 2"));
		assertEquals("it=Anna", rows(url, "select locale, firstname from XWEB_USERS"));
	}

	@Test
	public void aFailingInstallerRollsBackEveryInstaller() throws Exception {
		String url = "jdbc:h2:mem:installerfail;DB_CLOSE_DELAY=-1";
		DatabaseInstaller task = new DatabaseInstaller();
		task.setProject(new Project());
		task.setHibernateConfigFile(new File("examples/install/hibernate.cfg.xml"));
		task.setConnectionUrl(url);
		task.setDriverClass("org.h2.Driver");
		task.setUsername("sa");
		task.setPassword("");
		// The schema is created, so the final count query finds its tables even after the failed
		// run.
		task.setDDL("create");
		// The seed writes its module type row at once; the last class is no DbDataInstaller.
		for (String name : new String[] { "com.quarino.examples.install.ExampleSeedInstaller", "com.quarino.examples.install.ExampleWebInstaller", "java.lang.String" }) {
			DbInstaller.Installer installer = new DbInstaller.Installer();
			installer.setInstallerClass(name);
			task.addConfiguredInstaller(installer);
		}
		try {
			task.execute();
			fail("BuildException expected");
		} catch (BuildException e) {
			// The first column adds the module type and group counts and the second is the user
			// count, so "0=0" shows that even the seed's module type row was rolled back.
			assertEquals("0=0", rows(url, "select (select count(*) from XWEB_MODULE_TYPES) + (select count(*) from XWEB_GROUPS), (select count(*) from XWEB_USERS)"));
		}
	}
}
