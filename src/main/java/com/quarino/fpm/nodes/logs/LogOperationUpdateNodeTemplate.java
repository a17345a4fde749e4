/*
 * Logs an update made by an operation. createLog calls LogUtils.createOperationUpdate with the
 * operation, the name of the updated entity and the changed fields, plus the usual user, locale,
 * Application and arguments from the base template.
 */
package com.quarino.fpm.nodes.logs;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.quarino.entities.application.logs.extensions.FieldUpdateLog;
import com.quarino.entities.application.logs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class LogOperationUpdateNodeTemplate<T> extends LogOperationNodeTemplate<T>  {

	/**
	 * Optional name of the updated entity, passed on as it is, even when null.
	 */
	protected String entity = null;
	/**
	 * Copied into an array on each createLog call in list order, so changes to the list made
	 * afterwards do not touch an already written record.
	 */
	protected List<FieldUpdateLog> fields = null;
	
	@Override
	public void createLog(T _mex) throws Exception {
		if(arguments == null)
			arguments = new ArrayList<Object>();
		//fields is optional: an unset list is logged as no updated fields
		FieldUpdateLog[] updatedFields = (fields == null) ? new FieldUpdateLog[0] : fields.toArray(new FieldUpdateLog[0]);
		LogUtils.createOperationUpdate(dataSource.getCurrentInstance(), user, getConfigManager().getBundleName(), new Locale(locale), getApplication(dataSource), operation, entity, updatedFields, getInternalLog(), arguments.toArray(), isCommitInNewTransaction());
		
	}

	@ConfigParam(required=false, dynamic=true, group="log", description="Entity")
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	@ConfigParam(required=false, dynamic=true, group="log", description="fields updated")
	public List<FieldUpdateLog> getFields() {
		return fields;
	}

	public void setFields(List<FieldUpdateLog> fields) {
		this.fields = fields;
	}

}
