/*
 * Runs a file-to-database flow by hand: main sets up two engine resources, chains four nodes,
 * sends one file path per message, then reads the saved rows back through a fifth node and removes
 * its temporary files. One HibernateSessionResource serves the save, the commit and the final
 * read. That resource and the JAXB resource are each configured and initialized before any node
 * uses them. The parser node gets the JAXB resource, and the save and commit nodes get the
 * database resource.
 */
package com.quarino.examples.flow;

import com.lynxit.fpm.resources.hibernate.HibernateSessionResource;
import com.lynxit.fpm.resources.xml.JAXBContextResource;
import com.quarino.fpm.nodes.file.DirectFileReader;
import com.quarino.fpm.nodes.hibernate.HibernateStandardCommit;
import com.quarino.fpm.nodes.hibernate.HibernateStandardRead;
import com.quarino.fpm.nodes.hibernate.HibernateStandardSave;
import com.quarino.fpm.nodes.xml.XMLParser;
import com.quarino.hbt.utils.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Does the process engine's part for one flow: XML files are read by DirectFileReader, parsed by
 * XMLParser, saved by HibernateStandardSave and committed by HibernateStandardCommit, on H2 in
 * memory; HibernateStandardRead then reads the rows back. Run from the project's root.
 */
public class FlowExample {

	public static void main(String[] _args) throws Exception {
		BasicConfigurator.configure();
		// The root logger is lowered to WARN after the basic setup, so the example's println lines
		// are not buried in framework logging.
		Logger.getRootLogger().setLevel(Level.WARN);

		// the engine's resources
		HibernateSessionResource database = new HibernateSessionResource("database");
		database.setSessionFactory(DatabaseManager.getSessionFactory("examples/flow/hibernate.cfg.xml"));
		database.init();
		JAXBContextResource xml = new JAXBContextResource("xml");
		// Item must be bound here or the parser cannot unmarshal the <item> documents written
		// below; the setter has to come before init.
		xml.setBoundClasses(Arrays.<Class<?>>asList(Item.class));
		xml.init();

		// the nodes, configured through their setters and connected
		DirectFileReader reader = new DirectFileReader();
		XMLParser<Item> parser = new XMLParser<Item>();
		parser.setResource(xml);
		HibernateStandardSave save = new HibernateStandardSave();
		save.setDataSource(database);
		save.setUser("example");
		HibernateStandardCommit commit = new HibernateStandardCommit();
		commit.setDataSource(database);
		// connectNodeToOut builds the chain reader, parser, save, commit; commit is connected last
		// so it comes after the save.
		reader.connectNodeToOut(parser);
		parser.connectNodeToOut(save);
		save.connectNodeToOut(commit);

		// the messages: one file name each
		File directory = Files.createTempDirectory("flow").toFile();
		// Each pair becomes one file and one message; for example, pen and 3 give pen.xml holding
		// <item><name>pen</name><quantity>3</quantity></item>.
		for (String[] item : new String[][] { { "pen", "3" }, { "ink", "7" } }) {
			File file = new File(directory, item[0] + ".xml");
			Files.write(file.toPath(), ("<item><name>" + item[0] + "</name><quantity>" + item[1] + "</quantity></item>").getBytes("UTF-8"));
			reader.process(file.getPath());
			System.out.println("read and saved " + file.getName() + ", now " + reader.getLastProcessedFile().getName());
		}

		HibernateStandardRead<Object, Item> read = new HibernateStandardRead<Object, Item>();
		read.setResource(database);
		read.setQuery("from Item order by name");
		read.setReadMode(HibernateStandardRead.HibernateReadModes.EXPORT);
		// The lambda receives the query result as an Iterator of Item rows; with "order by name",
		// ink prints before pen.
		read.connectNodeToOut(_rows -> {
			for (Iterator<?> rows = (Iterator<?>) _rows; rows.hasNext();) {
				Item row = (Item) rows.next();
				System.out.println("row " + row.getId() + ": " + row.getName() + " x " + row.getQuantity());
			}
		});
		// Null is passed as the message because the query takes nothing from it.
		read.process(null);
		database.closeCurrentInstance();
		// The files go first because File.delete does not remove a directory that still has
		// entries.
		for (File file : directory.listFiles())
			file.delete();
		directory.delete();
	}
}
