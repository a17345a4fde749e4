package com.quarino.utils;

import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.log4j.Logger;

public final class FileUtils {

	// Implementation of Loggin
	private static final Logger logger = Logger.getLogger(FileUtils.class);
	
	// temporal prefix of directory
	protected static final String TEMPORALPREFIX = "temp";
	
	public enum Action {
		
		RENAME {
			@Override
			public File getTargetFile(File sourceFile, String suffix, String tempSuffix, File path) {
				String fileName = sourceFile.getAbsolutePath();
				fileName = org.apache.commons.lang.StringUtils.removeEnd(fileName, tempSuffix);
				return new File(fileName + "." + suffix);
			}
		},
		
		FREE_RENAME {
			@Override
			public File getTargetFile(File sourceFile, String newName, String tempSuffix, File path) {
				return new File(sourceFile.getParentFile(), newName);
			}
		},
		
		MOVE {
			@Override
			public File getTargetFile(File sourceFile, String notUsed, String tempSuffix, File path) {
				String fileName = sourceFile.getName();
				fileName = org.apache.commons.lang.StringUtils.removeEnd(fileName, tempSuffix);
				return new File(path, fileName);
			}
		},
		
		MOVE_AND_RENAME {
			@Override
			public File getTargetFile(File sourceFile, String suffix, String tempSuffix, File path) {
				String fileName = sourceFile.getName();
				fileName = org.apache.commons.lang.StringUtils.removeEnd(fileName, tempSuffix);
				return new File(path, fileName + "." + suffix);
			}
		},
		
		MOVE_AND_FREE_RENAME {
			@Override
			public File getTargetFile(File sourceFile, String newName, String tempSuffix, File path) {
				return new File(path, newName);
			}
		},
		
		DELETE {
			@Override
			public File getTargetFile(File sourceFile, String notUsed, String tempSuffix,	File path) {
				return null;
			}
		},
		
		NONE {
			@Override
			public File getTargetFile(File sourceFile, String notUsed, String tempSuffix, File path) {
				String fileName = sourceFile.getAbsolutePath();
				fileName = org.apache.commons.lang.StringUtils.removeEnd(fileName, tempSuffix);
				return new File(fileName);
			}
		};

		/**
		 * Retrieves the next file
		 *
		 * @param file source file
		 * @param suffix destination suffix or file name
		 * @param tempSuffix temp suffix to remove
		 * @param path path of destination
		 * @return destination file after the action
		 */
		public abstract File getTargetFile(File file, String suffix, String tempSuffix, File path);
		
		/**
		 * Retrieves the next file and renames original file with
		 * delete temp file, renaming with destination suffix and moving to destination path
		 *
		 * @param file source file
		 * @param suffix destination suffix or file name
		 * @param tempSuffix temp suffix to remove
		 * @return destination file after the action
		 * @throws IOException error of permission or 
		 *         file doesn't moved correctly after retry time
		 *         
		 */
		public File perform(File file, String suffix, String tempSuffix, long timeout, File path) throws IOException {		
			return perform(file, suffix, tempSuffix, path, timeout, false);
		}
		
		/**
		 * Retrieves the next file and renames original file with
		 * delete temp file, renaming with destination suffix and moving to destination path
		 *
		 * @param file source file
		 * @param suffix destination suffix or file name
		 * @param tempSuffix temp suffix to remove
		 * @param path destination path
		 * @param timeout timeout for the operation
		 * @param createDirs create directories if needed
		 * @return destination file after the action
		 * @throws IOException error of permission or 
		 *         file doesn't moved correctly after retry time
		 *         
		 */
		public File perform(File file, String suffix, String tempSuffix, File path, long timeout, boolean createDirs) throws IOException {
			
			File targetFile = getTargetFile(file, suffix, tempSuffix, path);
			
			if (targetFile == null) {
				file.delete();
				if (logger.isDebugEnabled())
					logger.debug("Action " + name() + " completed, file " + file + " deleted");
			} else {
				targetFile = safeRename(file, targetFile, true, timeout, createDirs);
				if (logger.isDebugEnabled())
					logger.debug("Action " + name() + " completed, file " + file + " renamed and/or moved to " + targetFile);
			}
			return targetFile;
			
		}
		
	}

	/**
	 * Allows create a temporal Directory
	 * @param _toDirectory is a File with the path where is needed create the temporal directory
	 * @return **File** with the new directory data
	 * */
	public static final File createTemporalDirectory (File _toDirectory) throws FPMException {
		File reply = null;
		if (_toDirectory == null) {
			throw new FPMException(BasicErrorDict.DIRECTORYNULL);
		}
		if (!_toDirectory.exists()) {
			throw new FPMException(BasicErrorDict.DIRECTORYNOTEXIST, new Object[]{_toDirectory.getAbsolutePath()});
		}
		if (!_toDirectory.canWrite()) {
			throw new FPMException(BasicErrorDict.DIRECTORYCANTWRITE, new Object[]{_toDirectory.getAbsolutePath()});
		}
		if (!_toDirectory.isDirectory()) {
			throw new FPMException(BasicErrorDict.DIRECTORYNOTDIRECTORY, new Object[]{_toDirectory.getAbsolutePath()});
		}
	    reply = new File (_toDirectory, TEMPORALPREFIX + System.currentTimeMillis());	    
		reply.mkdir();
		return reply;
	}	
	
	/**
	 * Allows create a directory with the indicate path
	 * @param _directoryToCreate is a **File** with the path where is needed create the new directory
	 * */
	public static final void createDirs (File _directoryToCreate) throws FPMException {
		
		if (_directoryToCreate == null) {
			throw new FPMException(BasicErrorDict.DIRECTORYNULL);
		}
		
		_directoryToCreate.mkdirs();
		
	}
	
	/**
	 * Implements a Copy from the source file to the target file.
	 * 
	 * @param _fromFile
	 *            source file.
	 * @param _toFile
	 *            target file.
	 * @param _overwrite
	 *            if true could overwrite the destination file.
	 * @throws IOException
	 *             if an I/O error occurs during coping the file.
	 */
	public static final void copyFile(File _fromFile, File _toFile,	boolean _overwrite) throws IOException {

		FileInputStream from = null;
		FileOutputStream to = null;
		byte[] buffer = new byte[4096];
		int bytesRead;
		
		try {

			// From File is needed
			if (!_fromFile.exists()) {
				throw new FileNotFoundException(MessageFormat.format("File {0} doesn't exist", new Object[] {_fromFile.getAbsolutePath()}));
			}
			
			if (_toFile.exists()) {
				if (!_overwrite) {
					throw new IOException(MessageFormat.format("File {0} already exist", new Object[] {_toFile.getAbsolutePath()}));
				} else {
					//Delete exist file
					if (!_toFile.delete()) {
						throw new IOException(MessageFormat.format("File {0} can't be deleted", new Object[] {_toFile.getAbsolutePath()}));
					}
				}
			} else {
				//Try to create parent directories
				_toFile.getParentFile().mkdirs();
			}

			// Exist and "From File" and "To File" -> Copy bytes
			from = new FileInputStream(_fromFile);
			to = new FileOutputStream(_toFile);
			while ((bytesRead = from.read(buffer)) != -1) {
				to.write(buffer, 0, bytesRead); 	
			}
			
		} finally {
			if (from != null) {
				from.close();
			}
			if (to != null) {
				to.close();
			}
		}
	}
	
	/**
	 * Implements a Move/Relocate from the source file to the target file.
	 * If possible, use Operating System rename
	 * 
	 * @param _fromFile
	 *            source file
	 * @param _toFile
	 *            target file
	 * @param _overwrite
	 *            if true could overwrite the destination file
	 * @param _removeParent
	 * 			  remove all files and directories of the main parent if exist
	 * @throws IOException
	 *             if an I/O error occurs during coping the file
	 */
	public static final void moveFile(File _fromFile, File _toFile, boolean _overwrite, boolean _removeParent) throws IOException {

		File parent = null;
		
		// Get parent directory of the file (No exist after the rename)
		parent = new File(_fromFile.getParent());		
		
		// From File is needed
		if (!_fromFile.exists()) {
			throw new FileNotFoundException(MessageFormat.format("File {0} doesn't exist", new Object[] {_fromFile.getAbsolutePath()}));
		}
		
		if (_toFile.exists()) {
			if (!_overwrite) {
				throw new IOException(MessageFormat.format("File {0} already exist", new Object[] {_toFile.getAbsolutePath()}));
			} else {
				//Delete exist file
				if (!_toFile.delete()) {
					throw new IOException(MessageFormat.format("File {0} can't be deleted", new Object[] {_toFile.getAbsolutePath()}));
				}
			}
		} else {
			//Try create parent directory
			_toFile.getParentFile().mkdirs();
		}
		
		// Rename
		if (!_fromFile.renameTo(_toFile)) {
			throw new IOException(MessageFormat.format("File {0} can''t be moved to {1}", new Object[] {_fromFile.getAbsolutePath(), _toFile.getAbsolutePath()}));
		}
		
		// Remove all parent files and directories
		if (_removeParent) {
			FileUtils.removeFileOrDirectory(parent);
		}
	}
	
	/**
	 * removeFileOrDirectory
	 * @param _file file or directory to remove
	 * @return parent of the removed file, or null if the file was null or didn't exist
	 * @see File.isDirectory() and File.isFile()
	 */
	public static final File removeFileOrDirectory (File _file) {
		File reply = null;
		
		// Delete File if exists or File can't be null
		if ((_file == null) || (!_file.exists())) {
			return reply;
		} else {
			reply = new File(_file.getParent());
		}
		
		// Remove subdirectories and files in case is a directory
		if (_file.isFile()) {
			_file.delete();
		} else {
			File tempFile = null;
			Stack<File> fileStack = new Stack<File>();
			Set<File> listedDirectories = new HashSet<File>();
			fileStack.push(_file);
			
			//progress through a list of files and directories.
			while ( !fileStack.empty() ) {
				tempFile = fileStack.pop();
				// A directory is listed once, so one that keeps a child it can't delete is left
				// behind; a link to a directory is deleted, not followed.
				if ( tempFile.isDirectory() && !Files.isSymbolicLink(tempFile.toPath()) && listedDirectories.add(tempFile) && tempFile.listFiles() != null && tempFile.listFiles().length > 0 ) {
					//check directory to see if it is empty or not
					fileStack.push(tempFile); //empty this directory first
					for (File file: tempFile.listFiles()) {
						fileStack.push(file);
					}
				} else {
					tempFile.delete(); //delete empty directories & files!
				}
			}
		}
		return reply;
	}

	/**
	 * Allows execute the search of files and directories(Optional)
	 * in a path, using the indicate filter. Also is possible to execute
	 * the search in subdirectories (Optional)
	 * 
	 * @param _files is a **File** with the path where is needed search 
	 * the files and directories 
	 * @param _filter is a **FileNameFilter** object that indicate the filter
	 * of the search files and directories
	 * @param _includeSubdirectory indicate if the search will be included 
	 * subdirectories or not
	 * @param isReturnDirectories is used to decide whether or not directories should 
	 * returned
	 * @return **List<File>** is the collection of files and directories 
	 * (Optional). The element of this collection is **File** Object 
	 * that respects the filter indicate in the execution of the method
	 */
	public static final List<File> searchFile(File _files, FilenameFilter _filter, 
			boolean _includeSubdirectory, boolean isReturnDirectories) {
		
		List<File> listaFile = new ArrayList<File>();
		List<File> removeFiles = new ArrayList<File>();
		
		if (_files != null && _files.exists()) {
			listaFile.addAll(Arrays.asList(_files.listFiles(_filter)));
			
			if (!isReturnDirectories) {
				for (File deleteDirectory : listaFile) {
					if (deleteDirectory.isDirectory()) {
						removeFiles.add(deleteDirectory);
					}
				}
				listaFile.removeAll(removeFiles);
			}
				
			if (_includeSubdirectory) {
				File[] subDirectories  = _files.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
				for (File file : subDirectories)
					listaFile.addAll(searchFile(file, _filter, _includeSubdirectory, isReturnDirectories));
			}
		}

		// Validate Size
		List<Long> listActualFileSize = new ArrayList<Long>();
		List<Long> refreshListFileSize = new ArrayList<Long>();
		
		for (File auxiliar : listaFile){
			listActualFileSize.add(auxiliar.length());
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException exc) {
			logger.warn("Can't sleep Thread in FileUtils.searchFile method");
		}
		
		for (File auxiliar : listaFile){
			refreshListFileSize.add(auxiliar.length());
		}
		
		// iterate backwards so removals don't shift the remaining indexes
		for (int index=listActualFileSize.size()-1;index>=0;index--){
			if (!(listActualFileSize.get(index).equals(refreshListFileSize.get(index)))){
				listaFile.remove(index);
			}
		}
		return listaFile;
	}
	
	/**
	 * Renames a file to a new location.
	 * 
	 * @param _file
	 *            the file to be moved
	 * @param _renameTo
	 *            the new file
	 */
	public static final File safeRename(File _file, File _renameTo) throws IOException {
		return safeRename(_file, _renameTo, true, 10000L, false);
	}
	
	/**
	 * Renames a file to a new location.
	 * 
	 * @param _file
	 *            the file to be moved
	 * @param _renameTo
	 *            the new file
	 * @param _wait
	 *            if true retries the rename until the timeout
	 */
	public static final File safeRename(File _file, File _renameTo, boolean _wait) throws IOException {
		return safeRename(_file, _renameTo, _wait, 10000L, false);
	}
	/**
	 * Renames a file to a new location.
	 * 
	 * @param _file
	 *            the file to be moved
	 * @param _renameTo
	 *            the new file
	 * @param _wait
	 *            if true retries the rename until the timeout
	 * @param _timeout
	 *            timeout to wait
	 */
	public static final File safeRename(File _file, File _renameTo, boolean _wait, long _timeout) throws IOException {
		return safeRename(_file, _renameTo, _wait, _timeout, false);
	}
	
	/**
	 * Renames a file to a new location.
	 * 
	 * @param _file
	 *            the file to be moved
	 * @param _renameTo
	 *            the new file
	 * @param _wait
	 *            if true retries the rename until the timeout
	 * @param _timeout
	 *            timeout to wait
	 * @param _createDirs
	 * 			  create directories if needed
	 */
	public static final synchronized File safeRename(File _file, File _renameTo, boolean _wait, long _timeout, boolean _createDirs) throws IOException {
		int i;
		boolean timesUp;
		long startTime;

		if (!_file.exists()) {
			throw new FileNotFoundException(_file.getAbsolutePath());
		}
		
		File result = new File(_renameTo.getAbsolutePath());

		// iterates to get the first valid filename
		if (result.exists()) {
			i = 1;
			do {
				result = new File(_renameTo.getAbsolutePath() + "_" + (i++));
			} while (result.exists());
		}

		if (_createDirs) {
			result.getParentFile().mkdirs();
		}
		
		// check if the file must be waited for
		if (_wait) {
			// retries the rename until the timeout expires
			startTime = System.currentTimeMillis();
			timesUp = false;
			while (_wait && !timesUp && !_file.renameTo(result)) {
				synchronized (_file) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException exc) {
						logger.warn("Renaming file " + _file.getAbsolutePath(), exc);
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("Cannot rename file " + _file + " to " + result);
					}
				}
				timesUp = System.currentTimeMillis() - startTime >= _timeout;
			}
			// if timeout, notice absence of file
			if (timesUp)
				throw new IOException("Cannot rename file " + _file + " to " + result);
		}
		// if not wait option, directly check for successful rename
		else if (!_file.renameTo(result)) {
			// generate exception if failed
			throw new IOException("Cannot rename file " + _file + " to " + result);
		}

		return result;
	}


	/**
	 * Calculates the directory size.
	 * @return **long** that indicates the file size of the directory.
	 */
	public static final long getDirectorySize(File _directory){
		return org.apache.commons.io.FileUtils.sizeOfDirectory(_directory);
	}


}
