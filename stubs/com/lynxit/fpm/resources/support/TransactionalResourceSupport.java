/*
 * Stand-in for the process engine's transactional resource (com.lynxit.fpm), which no registry
 * serves: commit and roll back the current thread's instance.
 */
package com.lynxit.fpm.resources.support;

public abstract class TransactionalResourceSupport<T> extends ResourceSupport<T> {

	public TransactionalResourceSupport(String _id) {
		super(_id);
	}

	public void commitCurrentInstance() throws Exception {
		commitInstance(getCurrentInstance());
	}

	public void rollbackCurrentInstance() throws Exception {
		rollbackInstance(getCurrentInstance());
	}

	protected abstract void commitInstance(T _instance) throws Exception;

	protected abstract void rollbackInstance(T _instance) throws Exception;
}
