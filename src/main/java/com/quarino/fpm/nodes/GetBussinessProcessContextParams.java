package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;

@NodeBeautifier(category="LynxFramework", description="Get Business Process Context Params", smallIcon="../../../lynxit/fpm/nodes/icons/context_16.gif", largeIcon="../../../lynxit/fpm/nodes/icons/context_32.gif"	)
public class GetBussinessProcessContextParams<T> extends SingleExitInternalNodeSupport<Object, T>
{
	private String name;

	@Override
	protected T perform(Object _message) throws Exception
	{
		T reply_ = null;
		
		if (name== null || name.length() == 0)
		{
			// Goes to the exception exit; no lookup runs and nothing goes on to the out exit.
			throw new Exception("name is null or empty");
		}
	
		// Unchecked cast: a stored value of another type fails only where the caller uses it as T.
		reply_ = (T)getBusinessProcess().getContextAttribute(name);
		 
		return reply_;
	}

	/**
	 * @return name
	 */
	@ConfigParam(required=true,dynamic=true)
	public final String getName()
	{
		return name;
	}

	/**
	 * @param name_ name to set
	 */
	public final void setName(String name_)
	{
		name = name_;
	}
}
