/*
 * Stand-in for the maker's file helpers (com.lynxit.utils), which no registry serves. The project's
 * own com.quarino.utils.FileUtils does this work.
 */
package com.lynxit.utils.io;

import com.quarino.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class FileSystemUtils {

	public static File safeRename(File _file, File _renameTo) throws IOException {
		return FileUtils.safeRename(_file, _renameTo);
	}

	public static File safeRename(File _file, File _renameTo, boolean _wait, long _timeout) throws IOException {
		return FileUtils.safeRename(_file, _renameTo, _wait, _timeout);
	}

	/**
	 * Files only, no directories.
	 */
	public static List<File> searchFile(File _directory, FilenameFilter _filter, boolean _recursive) {
		return FileUtils.searchFile(_directory, _filter, _recursive, false);
	}
}
