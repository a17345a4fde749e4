/*
 * Stand-in for the process engine's resource (com.lynxit.fpm), which no registry serves: it hands
 * out the instance of the current thread's run (a session, a context, a binding...).
 */
package com.lynxit.fpm.resources;

public interface Resource<T> {
	T getCurrentInstance() throws Exception;
}
