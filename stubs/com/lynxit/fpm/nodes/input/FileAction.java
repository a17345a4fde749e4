/*
 * Stand-in for the process engine's file commit/rollback action (com.lynxit.fpm), which no registry
 * serves. It drops the temporary suffix, adds the given one and moves the file into the given
 * directory (its own directory when none is given); it returns the file produced.
 */
package com.lynxit.fpm.nodes.input;

import com.lynxit.utils.io.FileSystemUtils;

import java.io.File;
import java.io.IOException;

public enum FileAction {
	MOVE;

	public File perform(File _file, String _suffix, String _temporarySuffix, String _directory) throws IOException {
		String name = _file.getName();
		if (_temporarySuffix != null && name.endsWith(_temporarySuffix))
			name = name.substring(0, name.length() - _temporarySuffix.length());
		File directory = _directory != null ? new File(_directory) : _file.getParentFile();
		return FileSystemUtils.safeRename(_file, new File(directory, name + (_suffix != null ? _suffix : "")));
	}
}
