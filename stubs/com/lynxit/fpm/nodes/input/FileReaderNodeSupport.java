/*
 * Stand-in for the process engine's file input node (com.lynxit.fpm), which no registry serves.
 * The engine hands it file names through process; its settings say how the file is renamed while
 * it is read, on commit and on rollback.
 */
package com.lynxit.fpm.nodes.input;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.OutputConnectable;
import com.lynxit.fpm.nodes.support.NodeSupport;

import java.io.File;
import java.io.InputStream;

/**
 * Keeps a file input node's settings, which subclasses apply in process: the suffix a file carries
 * while read, the lock timeout, and the suffix and directory for committed and rolled-back files.
 * Commit and rollback both return MOVE, which renames a file within its own folder when the
 * directory is null.
 */
public abstract class FileReaderNodeSupport<T> extends NodeSupport<T> {
	private OutputConnectable<? super InputStream> nodeConnectedToOut = null;
	private String temporaryFileSuffix = ".tmp";
	private long timeoutOnFileLock = 10000;
	private String committedFileSuffix = ".done";
	private String committedFilesDirectory = null;
	private String rollbackedFileSuffix = ".error";
	private String rollbackedFilesDirectory = null;
	private File currentSourceFile = null;
	private File lastProcessedFile = null;

	public abstract void process(T _fileName) throws Exception;

	public FileAction getCommitAction() {
		return FileAction.MOVE;
	}

	public FileAction getRollbackAction() {
		return FileAction.MOVE;
	}

	public OutputConnectable<? super InputStream> getNodeConnectedToOut() {
		return nodeConnectedToOut;
	}

	public void connectNodeToOut(OutputConnectable<? super InputStream> _node) {
		this.nodeConnectedToOut = _node;
	}

	@ConfigParam(defaultValue = ".tmp")
	public String getTemporaryFileSuffix() {
		return temporaryFileSuffix;
	}

	public void setTemporaryFileSuffix(String _suffix) {
		this.temporaryFileSuffix = _suffix;
	}

	@ConfigParam(defaultValue = "10000")
	public long getTimeoutOnFileLock() {
		return timeoutOnFileLock;
	}

	public void setTimeoutOnFileLock(long _timeout) {
		this.timeoutOnFileLock = _timeout;
	}

	@ConfigParam(defaultValue = ".done")
	public String getCommittedFileSuffix() {
		return committedFileSuffix;
	}

	public void setCommittedFileSuffix(String _suffix) {
		this.committedFileSuffix = _suffix;
	}

	@ConfigParam
	public String getCommittedFilesDirectory() {
		return committedFilesDirectory;
	}

	public void setCommittedFilesDirectory(String _directory) {
		this.committedFilesDirectory = _directory;
	}

	@ConfigParam(defaultValue = ".error")
	public String getRollbackedFileSuffix() {
		return rollbackedFileSuffix;
	}

	public void setRollbackedFileSuffix(String _suffix) {
		this.rollbackedFileSuffix = _suffix;
	}

	@ConfigParam
	public String getRollbackedFilesDirectory() {
		return rollbackedFilesDirectory;
	}

	public void setRollbackedFilesDirectory(String _directory) {
		this.rollbackedFilesDirectory = _directory;
	}

	public void setCurrentSourceFile(File _file) {
		this.currentSourceFile = _file;
	}

	public File getLastProcessedFile() {
		return lastProcessedFile;
	}

	public void setLastProcessedFile(File _file) {
		this.lastProcessedFile = _file;
	}
}
