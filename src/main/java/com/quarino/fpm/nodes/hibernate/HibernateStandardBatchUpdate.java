/*
 * Node that runs a configured bulk HQL statement against the datasource's current Session and
 * passes the number of affected rows on as its output. The incoming message is not used: the
 * statement text and its bound parameters both come from the node's configuration, and perform
 * builds the query through getHibernateQuery before executing it.
 */
package com.quarino.fpm.nodes.hibernate;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

@NodeBeautifier(description="Hibernate Standard BatchUpdate", category="Database",
		smallIcon="../../icons/database_check_in_16_h_g.gif", 
		largeIcon="../../icons/database_check_in_32_h_g.gif")
		public class HibernateStandardBatchUpdate extends SingleExitInternalNodeSupport<Object,Integer> {

	Resource<Session> resource=null;
	private String query=null;
	private List<Object> parameters=null;

	/**
	 * Any failure, from obtaining the Session to executing the statement, is rethrown as an
	 * FPMException carrying DATABASE_QUERY_ERROR and the query text.
	 */
	@Override
	public Integer perform ( Object _message ) throws FPMException
	{
		Integer reply = null;
		Query query = null;

		try
		{
			query = getHibernateQuery(getQuery());
			reply = query.executeUpdate();
		}
		catch(Throwable e)
		{
			throw new FPMException(BasicErrorDict.DATABASE_QUERY_ERROR,new Object[]{getQuery()},e);
		}
		return reply;
	}


	/**
	 * Parameters are bound by list position under the names par0, par1 and so on, so the statement
	 * must use those names. A List value is bound with setParameterList, so [1,2,3] at index 0
	 * fills 'where id in (:par0)'. Fetch size and max results are then both fixed to 1.
	 */
	protected Query getHibernateQuery(String _queryString) throws Exception
	{
		Session datasource = null;
		Query reply = null;

		datasource = resource.getCurrentInstance(); 
		reply = datasource.createQuery(_queryString);

		if ( parameters != null  )
		{
			for( int i=0; i < parameters.size(); ++i )
				if( parameters.get(i) instanceof List)
					reply.setParameterList("par"+i,(List)parameters.get(i));
				else
					reply.setParameter("par"+i,parameters.get(i));
		}

		reply.setFetchSize(1);
		reply.setMaxResults(1);
		return reply;
	}

	@ConfigParam
	public Resource<Session> getResource() {
		return resource;
	}

	public void setResource(Resource<Session> _resource) {
		this.resource = _resource;
	}

	@ConfigParam (
			group="Query",
			required=false,
			dynamic=true,
			description="To use CURSOR_IDENTIFIER the query can't have the select part")
			public List<Object> getParameters() {
		return parameters;
	}

	public void setParameters(List<Object> _parameters) {
		this.parameters = _parameters;
	}

	@ConfigParam (
			group="Query",
			required=true ,
			dynamic=true
			)

			public String getQuery() {
		return query;
	}

	public void setQuery(String _query) {
		this.query = _query;
	}


}
