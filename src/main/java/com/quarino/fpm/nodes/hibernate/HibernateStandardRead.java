/*
 * Node that runs a configured HQL query on the datasource's current Session and passes an iterator
 * over the results downstream. perform builds the query with its bound parameters, row limit and
 * read-only flag, then picks one of three strategies by readMode. EXPORT copies every result into
 * a list, CURSOR returns the iterator from Query.iterate directly, and CURSOR_IDENTIFIER selects
 * only entity ids and wraps them in a HibernateIdsIterator along with the entity class and
 * resource. The incoming message is not used.
 */
package com.quarino.fpm.nodes.hibernate;

import com.lynxit.fpm.admin.config.ConfigurationException;
import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.fpm.nodes.hibernate.utils.HibernateIdsIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

@NodeBeautifier(description="Hibernate Standard Read", category="Database",
smallIcon="../../icons/database_check_out_16_h_g.gif", 
largeIcon="../../icons/database_check_out_32_h_g.gif")
public class HibernateStandardRead<I, T> extends SingleExitInternalNodeSupport<I,Iterator<T>> {
	//TODO: completare la logica dela configurazione HibernateReadModes readMode
	 //TODO: fare la maschera di configurazione

	public enum HibernateReadModes
	{
	    /**
	     * Strategies selected by readMode in perform; CURSOR is the field's initial value.
	     */
	    EXPORT,
	    CURSOR,
	    CURSOR_IDENTIFIER
	};
	/** The resource (datasource to be used).	 */
	Resource<Session> resource=null;

	/** Number of results to read in a single query.	 */
	private int numResults=0;
	/** Query to be executed.	 */
	private String query=null;
	/** Entity Class get the CURSOR_IDENTIFIER mode.	 */
	private Class<T> entityClass = null;
	/** Identifier of an entity to get the CURSOR_IDENTIFIER mode.	 */
	private String entityIdField = null;
	/** Parameters for the query .	 */
	private List<Object> parameters=null;
	/** Read Only.	 */
	private boolean readOnly=false;
	/** Read Mode.	 */
	private HibernateReadModes readMode = HibernateReadModes.CURSOR;
	/**
	 * Every failure, including the CURSOR_IDENTIFIER configuration checks, ends up as an
	 * FPMException with DATABASE_QUERY_ERROR and the query text. A null readMode matches none of
	 * the equals checks, so it reaches the ConfigurationException branch.
	 */
	@Override
	public Iterator<T> perform ( I _message ) throws FPMException
	{
		Iterator<T> reply = null;
		Query query = null;

		try
		{
			query = getHibernateQuery(getQuery());
			
			if(HibernateReadModes.EXPORT.equals(readMode)) {
				reply = getExportIterator(query);
			} else if(HibernateReadModes.CURSOR.equals(readMode)) {
				reply = getCursorIterator(query);
			} else if(HibernateReadModes.CURSOR_IDENTIFIER.equals(readMode)) {
				reply = getCursorIdentifierIterator(query);
			} else {
				throw new ConfigurationException("Unknown readmode [" + readMode + "]");
			}
		}
		catch(Throwable e)
		{
			throw new FPMException(BasicErrorDict.DATABASE_QUERY_ERROR,new Object[]{getQuery()},e);
		}
		return reply;
	}


	/**
	 * Binds parameters by list position under the names par0, par1 and so on, using
	 * setParameterList for List values. When numResults is above 0 it becomes both fetch size and
	 * max results, so a value of 100 returns at most 100 rows; 0 or less leaves both unset.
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
				if(parameters.get(i) instanceof List)
					reply.setParameterList("par"+i,(List)parameters.get(i));
				else
					reply.setParameter("par"+i,parameters.get(i));
		}

		if(numResults > 0)
		{
			reply.setFetchSize(numResults);
			reply.setMaxResults(numResults);
		}
		reply.setReadOnly(readOnly);
		return reply;
	}


	/**
	 * Drains the whole iterator into an ArrayList before returning, so every result is read from
	 * the database here rather than while the caller iterates.
	 */
	protected Iterator<T> getExportIterator(Query _query)
	{
		Iterator<T> reply = null;
		Iterator<T> iterator = null;
		List<T> resultList = null;

		iterator = _query.iterate();
		resultList = new ArrayList<T>();
		
		while(iterator.hasNext())
			resultList.add(iterator.next());
		
		reply = resultList.iterator();
		
		return reply;
	}
	
	protected Iterator<T> getCursorIterator(Query _query)
	{
		return _query.iterate();
	}
	
	/**
	 * Builds a second query by prefixing 'select <entityIdField> ' to the original query string,
	 * so the configured query must start at its from clause. For example, 'from Order o where
	 * o.state = :par0' with entityIdField 'o.id' becomes 'select o.id from Order o where o.state =
	 * :par0'. That query goes through getHibernateQuery again, so parameters, numResults and
	 * readOnly apply to it too, and its ids are read eagerly via getExportIterator.
	 */
	protected Iterator<T> getCursorIdentifierIterator(Query _query) throws Exception
	{
		Query query = null;
		
		if(entityClass == null) {
			throw new RuntimeException("EntityClass can't be null if CURSOR_IDENTIFIER is selected");
		}
		
		if(entityIdField == null) {
			throw new RuntimeException("EntityIdField can't be null if CURSOR_IDENTIFIER is selected");
		}
		
		query = getHibernateQuery("select " + entityIdField + " " + _query.getQueryString());
		
		return new HibernateIdsIterator<T>(entityClass, resource, (Iterator)getExportIterator(query));
	}
	
	@ConfigParam
	public Resource<Session> getResource() {
		return resource;
	}

	public void setResource(Resource<Session> _resource) {
		this.resource = _resource;
	}

	@ConfigParam (
			group="Config",
			required=true ,
			defaultValue="CURSOR",
			description="To use CURSOR_IDENTIFIER the persistent entity must be named 'id'"
	)
	public HibernateReadModes getReadMode() {
		return readMode;
	}

	public void setReadMode(HibernateReadModes readMode) {
		this.readMode = readMode;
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

	@ConfigParam (
			group="Query",
			required=false ,
			dynamic=true ,
			description="Entity identificer, with alias if it's necessary. Only necessary if use CURSOR_IDENTIFIER"
	)
	public String getEntityIdField() {
		return entityIdField;
	}

	public void setEntityIdField(String entityIdField) {
		this.entityIdField = entityIdField;
	}

	@ConfigParam (
			group="Query",
			required=false ,
			dynamic=true ,
			description="Entity class only necessary if use CURSOR_IDENTIFIER"
	)
	public Class<T> getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	@ConfigParam
	(
			group="Query",
			required=true ,
			defaultValue="1"
	)
	public int getNumResults() {
		return numResults;
	}

	public void setNumResults ( int _numResults )
	{
		numResults = _numResults;
	}

	@ConfigParam (
			group="Query",
			required=true ,
			defaultValue="false")
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean _readOnly) {
		this.readOnly = _readOnly;
	}




}
