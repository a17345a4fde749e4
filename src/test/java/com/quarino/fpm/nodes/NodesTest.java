/*
 * Drives single nodes and short chains by calling process() and collecting what reaches each exit
 * in the out list. JUnit builds a new test instance for each method, so out starts empty every
 * time. The file tests work in a TemporaryFolder and compare sorted directory listings, because
 * File.list has no fixed order.
 */
package com.quarino.fpm.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lynxit.fpm.resources.xml.JAXBContextResource;
import com.quarino.fpm.functions.FPMFunctions;
import com.quarino.fpm.nodes.file.DirectFileReader;
import com.quarino.fpm.nodes.xml.XMLParser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NodesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<Object> out = new ArrayList<Object>();

	/**
	 * JAXB's default root element name is the class name with a lower-case first letter, so this
	 * class binds <item><name>…</name></item>.
	 */
	@XmlRootElement
	public static class Item {
		public String name;
	}

	@Test
	public void fileReaderRenamesOnCommitAndOnRollback() throws Exception {
		File good = write("good.txt", "abc");
		File bad = write("bad.txt", "");
		DirectFileReader reader = new DirectFileReader();
		reader.connectNodeToOut(_in -> {
			// The \z delimiter reads the whole stream as one token. On the empty file, next()
			// throws NoSuchElementException.
			String text = new Scanner((InputStream) _in).useDelimiter("\\z").next();
			// The context attribute "fileName" holds the bare name, for example "good.txt", while
			// the exception exit receives the full path.
			out.add(text + "," + reader.getBusinessProcess().getContextAttribute("fileName"));
		});
		// the empty file fails in the next node
		reader.connectNodeToException((_e, _fileName) -> out.add(_fileName));
		reader.process(good.getPath());
		reader.process(bad.getPath());
		assertEquals(Arrays.asList("abc,good.txt", bad.getPath()), out);
		// A file handled without error is expected to end as .done, and a failed one as .error.
		assertEquals("[bad.txt.error, good.txt.done]", sorted(folder.getRoot()));
	}

	@Test
	public void moverMovesOneFilePerEventAndListsItsDirectoryAgain() throws Exception {
		File from = folder.newFolder("from");
		File to = folder.newFolder("to");
		Files.write(new File(from, "a.txt").toPath(), new byte[0]);
		Files.write(new File(from, "b.txt").toPath(), new byte[0]);
		MoverNode mover = new MoverNode();
		mover.setFromDirectory(from.getPath());
		mover.setToDirectory(to.getPath());
		// Each call is expected to move one file. The third call finds nothing left to move, and
		// the fourth lists the directory again and finds c.txt. Every source is expected to remain
		// in the from directory renamed with .done.
		mover.process(null);
		assertEquals("[a.txt]", sorted(to));
		mover.process(null);
		mover.process(null);
		Files.write(new File(from, "c.txt").toPath(), new byte[0]);
		mover.process(null);
		assertEquals("[a.txt, b.txt, c.txt]", sorted(to));
		assertEquals("[a.txt.done, b.txt.done, c.txt.done]", sorted(from));
	}

	@Test
	public void stringBecomesAStreamThatTheParserBinds() throws Exception {
		JAXBContextResource jaxb = new JAXBContextResource("jaxb");
		jaxb.setBoundClasses(Arrays.<Class<?>>asList(Item.class));
		// init() must run after the bound classes are set and before the parser uses the resource.
		jaxb.init();
		XMLParser<Item> parser = new XMLParser<Item>();
		parser.setResource(jaxb);
		parser.connectNodeToOut(_item -> out.add(((Item) _item).name));
		StringInputNode input = new StringInputNode();
		input.connectNodeToOut(parser);
		input.process("<item><name>pen</name></item>");
		assertEquals(Arrays.asList("pen"), out);
	}

	@Test
	public void contextSetByOneNodeIsReadByTheOtherAndByTheFunctions() throws Exception {
		SetBussinessProcessContextParams<Object> set = new SetBussinessProcessContextParams<Object>();
		// Names and values are parallel arrays, so here "k" maps to "v".
		set.setNames(new String[] { "k" });
		set.setValues(new Object[] { "v" });
		GetBussinessProcessContextParams<Object> get = new GetBussinessProcessContextParams<Object>();
		get.setName("k");
		set.connectNodeToOut(get);
		get.connectNodeToOut(out::add);
		// set stores k=v in the context and passes "m" on. get then hands on the value of "k"
		// instead of the message, so out receives "v".
		set.process("m");
		FPMFunctions functions = new FPMFunctions();
		// The functions read the context through the node they are given, after the flow has
		// already run.
		functions.setNode(get);
		assertEquals(Arrays.asList("v"), out);
		assertEquals("v", functions.getContextStringParam("k"));
	}

	@Test
	public void exceptionNodeReachesTheExceptionExitAndScriptNodePassesOn() throws Exception {
		ExceptionNode<Object> failure = new ExceptionNode<Object>();
		failure.setExceptionMessage("boom");
		failure.connectNodeToOut(out::add);
		failure.connectNodeToException((_e, _message) -> out.add(_e.getMessage() + "," + _message));
		ScriptNode<Object> script = new ScriptNode<Object>();
		script.connectNodeToOut(failure);
		script.process("m");
		// The exception node is expected to go to its exception exit with message "boom" and the
		// original message "m", never to its out node. The script node passes "m" on unchanged.
		assertEquals(Arrays.asList("boom,m"), out);
	}

	private File write(String _name, String _text) throws Exception {
		File reply = folder.newFile(_name);
		Files.write(reply.toPath(), _text.getBytes());
		return reply;
	}

	private static String sorted(File _directory) {
		List<String> names = Arrays.asList(_directory.list());
		Collections.sort(names);
		return names.toString();
	}
}
