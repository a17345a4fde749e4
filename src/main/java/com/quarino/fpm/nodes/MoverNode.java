package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.events.scheduler.ScheduledEvent;
import com.lynxit.fpm.nodes.support.InternalNodeSupport;
import com.lynxit.utils.io.FileSystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;

@NodeBeautifier(description="moverNode", category="UtilsCore")
public class MoverNode extends InternalNodeSupport<ScheduledEvent>
{
	private static final Logger logger = Logger.getLogger(MoverNode.class);

	/**
	 * Each node keeps its own queue, listed again from its fromDirectory once it is drained.
	 */
	private Stack<File> filesNotProcessed = null;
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
	 * Synchronized on the node so concurrent events neither pop the same file nor build the stack
	 * twice.
	 */
	protected synchronized File getNextStackedFile(String _directory)
	{
		File reply_ = null;
		File directory_ = null;
		List<File> files_ = null;
		
		if (filesNotProcessed == null || filesNotProcessed.isEmpty())
		{
			directory_ = new File(_directory);
			// "*.*" matches only names containing a dot; files already moved (*.done) are left out.
			files_ = FileSystemUtils.searchFile(directory_, new AndFileFilter(new WildcardFileFilter("*.*"), new NotFileFilter(new SuffixFileFilter(".done"))), false);
			// sorted in reverse name order so that popping the stack yields ascending order
			Collections.sort(files_, new AscendingComparable());

			filesNotProcessed = new Stack<File>();

			for (File file_ : files_)
			{
				filesNotProcessed.push(file_);
			}
		}

		// null when the directory holds no file to move.
		reply_ = filesNotProcessed.isEmpty() ? null : filesNotProcessed.pop();
		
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
