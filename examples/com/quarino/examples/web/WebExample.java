package com.quarino.examples.web;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanFilter;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Runs the example web application (examples/webapp) in an embedded Tomcat. The port is the system
 * property "port" (8080 by default, 0 for a free one); the web application folder is the property
 * "webapp".
 */
public class WebExample {

	public static Tomcat start(int _port, File _webapp) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(_port);
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", _webapp.getAbsolutePath());
		StandardJarScanner scanner = (StandardJarScanner) context.getJarScanner();
		// the jars' manifest class paths name jars that are not there; JSTL and this library's classes
		// (a folder on the class path) bring tag libraries
		scanner.setScanManifest(false);
		scanner.setScanAllDirectories(true);
		StandardJarScanFilter filter = new StandardJarScanFilter();
		filter.setTldSkip("*");
		filter.setTldScan("standard-*.jar,classes");
		filter.setPluggabilitySkip("*");
		scanner.setJarScanFilter(filter);
		tomcat.start();
		if (!context.getState().isAvailable()) {
			throw new IllegalStateException("The web application in " + _webapp + " did not start");
		}
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start(Integer.getInteger("port", 8080), new File(System.getProperty("webapp", "examples/webapp")));
		System.out.println("Web example on http://localhost:" + tomcat.getConnector().getLocalPort() + "/ (user demo, password demo)");
		tomcat.getServer().await();
	}
}
