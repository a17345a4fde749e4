package com.quarino.fpm.nodes;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;

@NodeBeautifier(category = "LynxFramework", description = "Set Business Process Context Params", smallIcon = "../../../lynxit/fpm/nodes/icons/context_16.gif", largeIcon = "../../../lynxit/fpm/nodes/icons/context_32.gif")
public class SetBussinessProcessContextParams<T> extends
		SingleExitInternalNodeSupport<T, T> {
	private String[] names;
	private Object[] values;

	@Override
	protected T perform(T _message) throws Exception
	{

		// Null arrays throw NullPointerException here. A mismatch goes to the exception exit before
		// any attribute is set.
		if (names.length != values.length)
		{
			throw new Exception("names_.length != values_.length");
		}
		// Pairs are set in array order, matching names[i] to values[i].
		for (int ic1 = 0; ic1 < names.length; ic1++)
		{
			getBusinessProcess().setContextAttribute(
					names[ic1],
					values[ic1]);
		}
		return _message;
	}

	/**
	 * @return names
	 */
	@ConfigParam(required = true, dynamic = true)
	public final String[] getNames() {
		return names;
	}

	/**
	 * @param _names
	 *            names to set
	 */
	public final void setNames(String[] _names) {
		this.names = _names;
	}

	/**
	 * @return values
	 */
	@ConfigParam(required = true, dynamic = true)
	public final Object[] getValues() {
		return values;
	}

	/**
	 * @param _values
	 *            values to set
	 */
	public final void setValues(Object[] _values) {
		this.values = _values;
	}

}
