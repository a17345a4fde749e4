/*
 * Stand-in for the process engine's JAXB resource (com.lynxit.fpm), which no registry serves.
 * init builds one JAXBContext for the bound classes; it is thread-safe, so every thread shares it.
 */
package com.lynxit.fpm.resources.xml;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.resources.support.ResourceSupport;

import java.util.List;

import javax.xml.bind.JAXBContext;

public class JAXBContextResource extends ResourceSupport<JAXBContext> {
	private List<Class<?>> boundClasses = null;
	private JAXBContext context = null;

	public JAXBContextResource(String _id) {
		super(_id);
	}

	public void init() throws Exception {
		context = JAXBContext.newInstance(boundClasses.toArray(new Class<?>[0]));
	}

	public JAXBContext getNewInstance() {
		return context;
	}

	protected void closeInstance(JAXBContext _context) {
	}

	public void terminate() {
		context = null;
	}

	public void test() {
	}

	@ConfigParam(required = true, description = "classes bound by the context")
	public List<Class<?>> getBoundClasses() {
		return boundClasses;
	}

	public void setBoundClasses(List<Class<?>> _boundClasses) {
		this.boundClasses = _boundClasses;
	}
}
