/*
 * Tests ZipUtils: zipping a folder at a chosen compression level, unzipping it with progress
 * reporting, and writing a JAXB object as a zip entry. It also checks that an entry whose path
 * climbs out of the target folder is refused.
 */
package com.quarino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.quarino.exception.FPMException;
import com.quarino.monitor.ProcessMonitorTest.Counter;
import com.quarino.xml.Order;

public class ZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aFolderIsZippedAtTheGivenLevelAndUnzippedAgain() throws Exception {
		File in = tmp.newFolder("in");
		// 2000 repeated characters would compress to far fewer bytes, so a zip larger than 2000
		// bytes shows the data was stored uncompressed.
		FileUtils.writeStringToFile(new File(in, "a.txt"), StringUtils.repeat("x", 2000), "UTF-8");
		FileUtils.writeStringToFile(new File(in, "sub/b.txt"), "b", "UTF-8");
		File zip = new File(tmp.getRoot(), "in.zip");
		ZipUtils.zipFileOrDirectoryToFile(zip, in, Deflater.NO_COMPRESSION);
		assertTrue("stored, not compressed: " + zip.length(), zip.length() > 2000);

		Counter monitor = new Counter();
		File out = ZipUtils.unzipFile(zip, tmp.newFolder("out"), monitor);
		// The result is a folder named after the zip file, created inside the target folder.
		assertEquals(new File(tmp.getRoot(), "out/in.zip"), out);
		assertEquals(2000, new File(out, "a.txt").length());
		assertEquals("b", FileUtils.readFileToString(new File(out, "sub/b.txt"), "UTF-8"));
		// The monitor's total is the zip file's size, and its progress must end above 2000, at
		// least the stored data of a.txt.
		assertEquals(zip.length(), monitor.total);
		assertTrue(monitor.progress > 2000);
	}

	@Test
	public void aJAXBEntryIsWrittenAndAnEntryOutsideTheTargetIsRefused() throws Exception {
		File zip = new File(tmp.getRoot(), "orders.zip");
		ZipOutputStream stream = ZipUtils.openZipStream(new FileOutputStream(zip));
		// The entry name includes the folder o, which unzipping must create.
		ZipUtils.marshallZipEntry(stream, "o/order.xml", JAXBContext.newInstance(Order.class), new Order(4, "a"));
		ZipUtils.closeZipStream(stream);
		File out = ZipUtils.unzipFile(zip, tmp.newFolder("out"));
		assertEquals(4, JAXBUtils.unmarshall(JAXBUtils.getJAXBContext(Order.class), Order.class, new File(out, "o/order.xml")).id);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream evil = new ZipOutputStream(bytes);
		// The ../ prefix points one level above the folder the entry is unpacked into, and the
		// check afterwards looks for evil.txt in tmp's root.
		evil.putNextEntry(new ZipEntry("../evil.txt"));
		evil.write(1);
		evil.close();
		try {
			ZipUtils.unzipStream(new ByteArrayInputStream(bytes.toByteArray()), "z", tmp.getRoot());
			fail("an entry outside the target folder must be refused");
		} catch (FPMException e) {
			// The refusal must happen before anything is written outside the target folder.
			assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		}
	}
}
