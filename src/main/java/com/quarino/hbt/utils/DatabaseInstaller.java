/*
 * Ant task that builds a Hibernate SessionFactory from a given configuration file, replaces its
 * connection settings with the task's attributes, and runs the classes named by nested installer
 * elements against one session, in the order they were added. All installers share a single
 * transaction, committed once after the last one and rolled back if any of them fails. Ant sets
 * the attributes and nested installers before it calls execute, and any failure reaches Ant as a
 * BuildException.
 */
package com.quarino.hbt.utils;

import com.lynxit.utils.installer.DbDataInstaller;
import com.lynxit.utils.installer.DbInstaller;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

public class DatabaseInstaller extends Task {

	private String connectionUrl;
	private String driverClass;
	private String username;
	private String password;
	private File hibernateConfigFile;
    /**
     * Value for hibernate.hbm2ddl.auto; when it is null, the configuration file's own setting
     * stays.
     */
    private String ddl;
	/**
	 * Nested installer elements in the order Ant added them; each names a class that must
	 * implement DbDataInstaller.
	 */
	@SuppressWarnings("unchecked")
	private List initializers;
	
	public DatabaseInstaller() {
		super.init();
		initializers = new LinkedList();
	}
	
	public String getConnectionUrl() {
		return connectionUrl;
	}

	public void setConnectionUrl(String connectionUrl) {
		this.connectionUrl = connectionUrl;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public File getHibernateConfigFile() {
		return hibernateConfigFile;
	}

	public void setHibernateConfigFile(File hibernateConfigFile) {
		this.hibernateConfigFile = hibernateConfigFile;
	}

	public String getDDL() {
		return ddl;
	}

	public void setDDL(String behaviour) {
		this.ddl = behaviour;
	}
	
	/**
	 * Ant calls this once for each nested installer element after configuring it, so the list
	 * order follows the build file.
	 */
	@SuppressWarnings("unchecked")
    public void addConfiguredInstaller(DbInstaller.Installer initializer) {
		initializers.add(initializer);
	}

	@SuppressWarnings("unchecked")
    public void execute() {
		AnnotationConfiguration configuration = null;
        SessionFactory factory = null;
        Session session = null;
        try {
            configuration = new AnnotationConfiguration();
            configuration.configure(this.getHibernateConfigFile());
            // Both the prefixed and the unprefixed datasource keys are removed, so Hibernate opens
            // connections from the URL, driver and credentials set below instead of from a
            // datasource named in the file.
            configuration.getProperties().remove("hibernate.connection.datasource");
            configuration.getProperties().remove("connection.datasource");
            configuration.setProperty("hibernate.connection.url", this.getConnectionUrl());
            configuration.setProperty("hibernate.connection.driver_class", this.getDriverClass());
            configuration.setProperty("hibernate.connection.username", this.getUsername());
            configuration.setProperty("hibernate.connection.password", this.getPassword());
            configuration.setProperty("hibernate.show_sql", "true");
            if (this.getDDL() != null)
            	configuration.setProperty("hibernate.hbm2ddl.auto", this.getDDL());
            factory = configuration.buildSessionFactory();
            session = factory.openSession();
            HibernateUtils.beguinTransaction(session);
            try {
                for (Iterator iterator = initializers.iterator(); iterator.hasNext();) {
                	DbInstaller.Installer installer = (DbInstaller.Installer) iterator.next();
                	Class<?> installerClass = Class.forName(installer.getInstallerClass());
                	// Checked before instantiation, so a wrong class fails with a BuildException
                	// that names it; that exception is caught below, rolled back and wrapped
                	// again.
                	if (!DbDataInstaller.class.isAssignableFrom(installerClass))
                		throw new BuildException("Class " + installerClass.getCanonicalName() + " does not implement " + DbDataInstaller.class.getCanonicalName()); 
                	// newInstance needs an accessible no-argument constructor.
                	DbDataInstaller installerInstance = (DbDataInstaller) installerClass.newInstance(); 
                	installerInstance.createData(session);
                }
                // Commit only after every installer has succeeded, so data written by earlier
                // installers is rolled back together with a failing one.
                HibernateUtils.commitTransaction(session);
            }
            catch(Exception exc) {
            	HibernateUtils.rollbackTransaction(session);
            	throw exc;
            }
            finally{
                // Close errors are only printed, so they never replace the exception thrown by the
                // work above.
                try {
                    if (session != null && session.isOpen()) {
                        session.close();
                    }
                    factory.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a rethrown BuildException, is wrapped again, so the Ant
            // build fails.
            throw new BuildException(e);
        }
	}
}
