/*
 * Lazily turns a sequence of entity ids into loaded entities. Each call to next() takes the
 * following id from the wrapped iterator and loads the matching entity of the configured class
 * with a READ lock, through the session the Hibernate resource currently returns. hasNext and
 * remove go straight to the id iterator, so remove acts only on the id source and not on the
 * database.
 */
package com.quarino.fpm.nodes.hibernate.utils;

import com.lynxit.fpm.resources.Resource;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.hibernate.LockMode;
import org.hibernate.Session;

public class HibernateIdsIterator<ENTITY>  implements Iterator<ENTITY>{

	/** logger utilizzato per le stampe di debug */
	private static final Logger logger = Logger.getLogger(HibernateIdsIterator.class);

	private Class<ENTITY> entityClass = null;
	
	private Resource<Session> hibernateResource = null;
	
	private Iterator<Serializable> iterator = null;


	public HibernateIdsIterator(
			Class<ENTITY> _entityClass,
			Resource<Session> _resource,
			Iterable<Serializable> _iterable
	) {
		entityClass = _entityClass;
		hibernateResource = _resource;
		iterator = _iterable.iterator();
	}

	public HibernateIdsIterator(
			Class<ENTITY> _entityClass,
			Resource<Session> _resource,
			Iterator<Serializable> _iterator
	) {
		entityClass = _entityClass;
		hibernateResource = _resource;
		iterator = _iterator;
	}

    public Class<ENTITY> getEntityClass(
    		Class<ENTITY> _entityClass
	){
		return entityClass;
    }

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ENTITY next() {
		ENTITY reply = null;
		Session session = null;
		Serializable id = null;
		try {
			// The session is fetched on every call rather than once, so each entity is loaded
			// through whichever session the resource returns at that moment.
			session  = hibernateResource.getCurrentInstance();
			id = iterator.next();
			// Session.get returns null when no row has this id, so next() can yield null.
			reply = (ENTITY)session.get(entityClass,id,LockMode.READ);
			if(logger.isDebugEnabled())
				logger.debug("Iterator recover ["+entityClass+"] with id ["+id+"] in contained in session? "+session.contains(reply));
		}catch (Exception e) {
			// Every Exception is rethrown wrapped in RuntimeException, including the
			// NoSuchElementException from an exhausted id iterator.
			throw new RuntimeException(e);
		}
		return reply;
	}

	@Override
	public void remove() {
		iterator.remove();
	}

}
