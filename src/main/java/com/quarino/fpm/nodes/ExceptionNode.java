package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;

/**
 * Node that always throws an exception with the configured message.
 *
 * @param <T> message type
 */
@NodeBeautifier(category="LynxFramework", description="Throw Exception Node", smallIcon="../../../lynxit/fpm/nodes/icons/exception_16.gif", largeIcon="../../../lynxit/fpm/nodes/icons/exception_32.gif")
public class ExceptionNode<T> extends SingleExitInternalNodeSupport<T, T>
{

	private String exceptionMessage;
	
	/**
	 * @see com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport#perform(java.lang.Object)
	 */
	@Override
	protected T perform(T message_) throws Exception
	{
		// Every message ends here with a checked Exception carrying the configured text; nothing
		// is returned, so the single exit is never followed.
		throw new Exception(getExceptionMessage());
	}

	/**
	 * @return exceptionMessage
	 */
	@ConfigParam(description="exception message", required=true, dynamic=true)
	public String getExceptionMessage()
	{
		return this.exceptionMessage;
	}

	/**
	 * @param exceptionMessage: exceptionMessage to set.
	 */

	public void setExceptionMessage(String exceptionMessage)
	{
		this.exceptionMessage = exceptionMessage;
	}


	
	
	
}
