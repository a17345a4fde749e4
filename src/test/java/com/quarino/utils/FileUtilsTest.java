/*
 * Tests the project's FileUtils (copy, move, search, safe rename, removal and temporary folders)
 * and WebFileUtils.getUrlFileName inside a JUnit temporary folder. The first test chains its steps
 * on one tree, so each step depends on the files the earlier steps left behind.
 */
package com.quarino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyMoveSearchSafeRenameAndTemporaryFolders() throws Exception {
		File temp = FileUtils.createTemporalDirectory(tmp.getRoot());
		assertTrue(temp.isDirectory() && temp.getName().startsWith("temp"));

		File a = new File(temp, "a.txt");
		org.apache.commons.io.FileUtils.writeStringToFile(a, "abc", "UTF-8");
		File copy = new File(temp, "c/a.txt");
		// The copy into c/ must create the missing parent folder before writing the 3 bytes.
		FileUtils.copyFile(a, copy, false);
		assertEquals(3, copy.length());
		try {
			FileUtils.copyFile(a, copy, false);
			fail("an existing target is kept unless overwrite is asked");
		} catch (IOException expected) {
		}

		File moved = new File(temp, "m/b.txt");
		// With these flags the emptied source folder c is removed as well, as the next assertion
		// checks.
		FileUtils.moveFile(copy, moved, false, true);
		assertTrue(moved.exists());
		assertFalse(copy.getParentFile().exists());
		try {
			// The target sits under a.txt, which is a file, so the move fails with that message
			// and the source must stay in place.
			FileUtils.moveFile(moved, new File(a, "b.txt"), false, true);
			fail("a move that can't rename raises its error");
		} catch (IOException expected) {
			assertEquals("File " + moved.getAbsolutePath() + " can't be moved to " + new File(a, "b.txt").getAbsolutePath(), expected.getMessage());
		}
		assertTrue(moved.exists());

		List<File> found = FileUtils.searchFile(temp, new FilenameFilter() {
			public boolean accept(File _dir, String _name) {
				return _name.endsWith(".txt");
			}
		}, true, false);
		assertEquals(2, found.size());
		assertTrue(found.contains(a) && found.contains(moved));

		// a.txt already exists, so the rename chooses a.txt_1 instead of overwriting it.
		assertEquals(new File(temp, "a.txt_1"), FileUtils.safeRename(moved, a));
		// The File returned after removing temp's contents must list no entries.
		assertEquals(0, FileUtils.removeFileOrDirectory(temp).list().length);
	}

	@Test
	public void aRemovedTreeLeavesWhatItsLinksPointToAndAUrlGivesItsFileName() throws Exception {
		File outside = tmp.newFolder("outside");
		File kept = new File(outside, "kept.txt");
		org.apache.commons.io.FileUtils.writeStringToFile(kept, "abc", "UTF-8");
		File tree = tmp.newFolder("tree");
		// The link inside tree points to outside. Removing tree must delete the link but not the
		// files it points to.
		Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
		FileUtils.removeFileOrDirectory(tree);
		assertFalse(tree.exists());
		assertTrue(kept.exists());

		// A path with folders keeps a slash before its last name, while a bare name comes back
		// unchanged.
		assertEquals("/c.txt", WebFileUtils.getUrlFileName("a/b/c.txt"));
		assertEquals("c.txt", WebFileUtils.getUrlFileName("c.txt"));
	}
}
