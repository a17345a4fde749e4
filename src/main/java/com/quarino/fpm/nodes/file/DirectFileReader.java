package com.quarino.fpm.nodes.file;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.nodes.input.FileReaderNodeSupport;
import com.lynxit.utils.io.FileSystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * File input node that sends the content of the received file downstream
 * as an InputStream.
 * 
 */
@NodeBeautifier(description="Direct File Input Node", category="File",
smallIcon="../../../../lynxit/fpm/nodes/icons/input_file_16.gif", 
largeIcon="../../../../lynxit/fpm/nodes/icons/input_file_32.gif")
public class DirectFileReader extends FileReaderNodeSupport<String> 
{
	private static final Logger logger_ = Logger.getLogger(DirectFileReader.class);
	
	public void process ( String fileName  ) throws Exception
	{
		// get file and check input parameters (file needs to exist)...
		File file=null;
		
		logger_.debug("fileName "+fileName+" received");
		file = new File(fileName);
		
		// The existence and readability checks run before the try block, so these failures reach
		// the caller directly, with no rollback and no exception node.
		if(!file.exists())
			throw new java.io.IOException("File "+fileName+" doesn't exist");

		if(!file.canRead())
			throw new java.io.IOException("File "+fileName+" isn't readable");

		
		// process started. 
		File tempFile = file;
		
		// Any failure from here on, including the rename and the downstream nodes, triggers the
		// rollback action and goes to the exception node instead of being thrown to the caller.
		try
		{
			logger_.debug("reading file "+file);
			// rename the file to a temporary name before processing it.
			tempFile = new File(file.getAbsolutePath()+this.getTemporaryFileSuffix());
			// Everything after this works on the file that safeRename returns, not on the name
			// built on the line above.
			tempFile = FileSystemUtils.safeRename ( file , tempFile , true  , this.getTimeoutOnFileLock() );
			
			FileInputStream in = new FileInputStream(tempFile);
			try
			{
				// set the context attribute in the business process object and 
				// register the current source file.
				getBusinessProcess().setContextAttribute("fileName",file.getName());
				this.setCurrentSourceFile(file);
				// send the file stream to the connected node.
				this.getNodeConnectedToOut().process(in);
			}
			finally
			{
			    // The stream is closed before the commit action runs on the file.
			    in.close();
			}
			// everything ok, commit
			File afterCommitFile = getCommitAction().perform(tempFile  , getCommittedFileSuffix() , getTemporaryFileSuffix() , getCommittedFilesDirectory() ); 
			this.setLastProcessedFile(afterCommitFile);
		}
		catch(Exception exc)
		{
			// need to rollback.
			try
			{
			    File afterRollbackFile = getRollbackAction().perform(tempFile , getRollbackedFileSuffix() , getTemporaryFileSuffix() , getRollbackedFilesDirectory() ); 
			    this.setLastProcessedFile(afterRollbackFile);
			}
			catch(IOException rollbackException)
			{
				// A failed rollback is only logged, and the original exception is still passed
				// downstream.
				logger_.error ( "Unable to perform rollback action on file "+file.getAbsolutePath() , rollbackException );
			}
			// process the exception downstream.
			this.getNodeConnectedToException().processException(exc,fileName);
		}
	}
}
