/*
 * Keeps one process-wide Hibernate SessionFactory behind synchronized static getters, so
 * concurrent first calls still build only one. The first static call decides which configuration
 * file is used, and every later call returns that same factory.
 */
package com.quarino.hbt.utils;

import java.io.File;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.impl.SessionFactoryImpl;

/**
 * Holds a lazily created Hibernate SessionFactory, built from the default
 * configuration file or from a given one.
 */

public class DatabaseManager {

    private static DatabaseManager instance = null;
    private SessionFactory sessionFactory = null;

    /**
     * Builds a separate factory from the default file; it is not the shared instance that the
     * static getters return.
     */
    public DatabaseManager() {
        this(null);
    }
    
    private DatabaseManager(String _fileName) {
        try {
            System.out.println("Instanciando una nueva SessionFactory...");
            if (_fileName == null) {
            	System.out.println("Instanciando desde el fichero por defecto: 'hibernate.cfg.xml'");
            	sessionFactory = new AnnotationConfiguration().configure().buildSessionFactory();
            }
            else {
            	System.out.println("Instanciando desde el fichero de configuracion definido: '" + _fileName + "'");
            	sessionFactory = new AnnotationConfiguration().configure(new File(_fileName)).buildSessionFactory();
            }
            System.out.println("...SessionFactory instanciada");
        } catch (Throwable ex) {
            System.err.println("Initial SessionFactory creation failed:"+ex);
            // instance stays null after a failure, so the next static call tries again.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static SessionFactory getSessionFactory() {
        return getSessionFactory(null);
    }
    
    /**
     * The file argument only counts on the first call; later calls get the existing factory
     * whatever file they pass.
     */
    public static synchronized SessionFactory getSessionFactory(String _configurationFile) {
        if (instance == null) {
            instance = new DatabaseManager(_configurationFile);
        }
        return instance.sessionFactory;
    }

    /**
     * Returns the shared factory, built from the default file if none exists yet, cast to
     * Hibernate's implementation class.
     */
    public SessionFactoryImpl getSessionFactoryImpl() {
        SessionFactoryImpl reply = null;
        reply = (SessionFactoryImpl) DatabaseManager.getSessionFactory();
        return reply;
    }
}
