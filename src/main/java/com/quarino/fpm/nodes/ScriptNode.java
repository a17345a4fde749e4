package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;

/**
 * Node with a dynamic script parameter; the message is passed through
 * unchanged.
 *
 * @param <T> message type
 */
@NodeBeautifier(category="LynxFramework", description="Script Execution Node")
public class ScriptNode<T> extends SingleExitInternalNodeSupport<T, T>
{

    /**
     * Declared as Object so the configured value may be of any type.
     */
    private Object script;
    
	/**
	 * @see com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport#perform(java.lang.Object)
	 */
	@Override
	protected T perform(T _message) throws Exception
	{
		// The message passes through unchanged; the script parameter is not read here.
		return _message;
	}

	/**
	 * @return script
	 */
    @ConfigParam(required=true, dynamic=true)
	public Object getScript()
	{
		return this.script;
	}

	/**
	 * @param script: script to set.
	 */

	public void setScript(Object script)
	{
		this.script = script;
	}
	
	

}
