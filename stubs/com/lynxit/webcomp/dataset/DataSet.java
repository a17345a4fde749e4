/*
 * Stand-in for the web component library's data set state bean (com.lynxit.webcomp), which no registry
 * serves. Only its type is used here: containers' copy and removal skip data sets.
 */
package com.lynxit.webcomp.dataset;

import com.lynxit.webcomp.AbstractComponentStateBean;

public class DataSet extends AbstractComponentStateBean {
	private static final long serialVersionUID = 1L;

	public DataSet(String _id) {
		super(_id);
	}
}
