package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.scheduler.ScheduledEvent;
import com.lynxit.fpm.nodes.support.InternalNodeSupport;
import com.lynxit.utils.io.FileSystemUtils;
import com.quarino.fpm.nodes.logs.LogExceptionNodeTemplate;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;

@NodeBeautifier(description="moverNode", category="UtilsCore")
public class MoverNode extends InternalNodeSupport<ScheduledEvent>
{
	/**
	 * The logger category is LogExceptionNodeTemplate, so this node's output appears under that
	 * name.
	 */
	private static final Logger logger = Logger.getLogger(LogExceptionNodeTemplate.class);

	/**
	 * Static, so one queue is shared by every MoverNode; it is filled once, from the directory of
	 * the first call, and later files or other fromDirectory values are not seen.
	 */
	private static Stack<File> filesNotProcessed = null;
	private String fromDirectory = null;
	private String toDirectory = null;
	
	/**
	 * Orders names descending, e.g. "b" before "a".
	 */
	public static class AscendingComparable implements Comparator<File>, Serializable
	{
		private static final long serialVersionUID = 7888055063151161498L;
		
		@Override
		public int compare(File o1_, File o2_)
		{
			return o2_.getName().compareTo(o1_.getName());
		}
	}

	/**
	 * Orders names ascending, e.g. "a" before "b".
	 */
	public static class DescendingComparable implements Comparator<File>, Serializable
	{
		private static final long serialVersionUID = 6954954097238938245L;
		
		@Override
		public int compare(File o1_, File o2_)
		{
			return o1_.getName().compareTo(o2_.getName());
		}
	}	

	protected void processMessage(ScheduledEvent message_) throws Exception
	{
		File fileToMove_ = null;
		File destinyDirectory_ = null;
		
		// Each scheduled event moves at most one file.
		fileToMove_ = getNextStackedFile(fromDirectory);
		
		if (fileToMove_ != null)
		{
			destinyDirectory_ = new File(toDirectory);
			
			logger.debug("Copying file [" + fileToMove_.getName() + "] from directory [" + fromDirectory + "] to directory [" + toDirectory + "]");
			
			// The copy happens before the rename, so a failed copy leaves the source without the
			// ".done" suffix.
			FileUtils.copyFileToDirectory(fileToMove_, destinyDirectory_);
			
			logger.debug("Renaming file [" + fileToMove_.getName() + "] from directory [" + fromDirectory + "]");
			
			FileSystemUtils.safeRename(fileToMove_, new File(fileToMove_.getAbsolutePath() + ".done"));
		}
	}

	/**
	 * Synchronized on the class so concurrent events neither pop the same file nor build the stack
	 * twice.
	 */
	protected static synchronized File getNextStackedFile(String _directory)
	{
		File reply_ = null;
		File directory_ = null;
		List<File> files_ = null;
		
		if (filesNotProcessed == null)
		{
			directory_ = new File(_directory);
			// "*.*" matches only names containing a dot.
			files_ = FileSystemUtils.searchFile(directory_, new WildcardFileFilter("*.*"), false);
			// sorted in reverse name order so that popping the stack yields ascending order
			Collections.sort(files_, new AscendingComparable());

			filesNotProcessed = new Stack<File>();

			for (File file_ : files_)
			{
				filesNotProcessed.push(file_);
			}
		}

		// Once drained, the stack stays non-null and is never refilled, so null is returned from
		// then on.
		reply_ = filesNotProcessed.isEmpty() ? null : (File)filesNotProcessed.pop();
		
		return reply_;
	}

	/**
	 * @return fromDirectory
	 */
	@ConfigParam(required=true, description="from directory", group="config")
	public String getFromDirectory()
	{
		return this.fromDirectory;
	}

	/**
	 * @param fromDirectory: fromDirectory to set.
	 */

	public void setFromDirectory(String fromDirectory)
	{
		this.fromDirectory = fromDirectory;
	}

	/**
	 * @return toDirectory
	 */
	@ConfigParam(required=true, description="to directory", group="config")
	public String getToDirectory()
	{
		return this.toDirectory;
	}

	/**
	 * @param toDirectory: toDirectory to set.
	 */

	public void setToDirectory(String toDirectory)
	{
		this.toDirectory = toDirectory;
	}
	
}
