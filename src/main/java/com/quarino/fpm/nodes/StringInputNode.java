/*
 * Turns a string message into an input stream for the next node. A null message gives a null
 * stream instead of throwing, so the following node must handle null.
 */
package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.sun.xml.bind.StringInputStream;

import java.io.InputStream;

@NodeBeautifier(category="Text", description="String Input Node", smallIcon="../../../lynxit/fpm/nodes/icons/input_file_16.gif", largeIcon="../../../lynxit/fpm/nodes/icons/input_file_32.gif")
public class StringInputNode extends SingleExitInternalNodeSupport<String, InputStream>
{
	@Override
	protected InputStream perform(String _message) throws Exception
	{
		InputStream reply_ = null;

		if (_message != null)
			reply_ = new StringInputStream(_message);

		return reply_;
	}
}
