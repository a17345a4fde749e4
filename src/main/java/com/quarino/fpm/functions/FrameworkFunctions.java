/*
 * Looks up a flow state through a configuration manager, using the Hibernate session held by a
 * named resource. Subclasses supply the manager through getConfigManager. getInitialState resolves
 * the resource, takes its current session, and asks the manager for the state by flow id and state
 * id, passing true.
 */
package com.quarino.fpm.functions;

import com.lynxit.fpm.functionlibraries.FunctionLibrarySupport;
import com.lynxit.fpm.resources.Resource;
import com.lynxit.fpm.resources.ResourceId;
import com.lynxit.fpm.resources.ResourcesManager;
import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.flow.adapters.FlowsDictAdapter;
import com.quarino.entities.application.flow.adapters.StatesDictAdapter;
import com.quarino.exception.FPMRuntimeException;
import com.quarino.managers.ConfigManager;

import org.hibernate.Session;

public abstract class FrameworkFunctions extends FunctionLibrarySupport
{
	
	protected abstract ConfigManager getConfigManager();
	
	protected State getInitialState(String _resourceName, final FlowsDictAdapter _flow, final StatesDictAdapter _state)
	{
		State reply_ = null;
		
		Resource<Session> resource_ = null;
		Session session_ = null;
		ConfigManager configManager_ = null;
		
		try
		{
			resource_ = ResourcesManager.getInstance().getResource(new ResourceId(_resourceName));
			session_ = resource_.getCurrentInstance();
			
			configManager_ = getConfigManager();
			
			reply_ = configManager_.getState(session_, _flow.getId(), _state.getId(), true);
			
			return reply_;
		}
		catch(Throwable e)
		{
			// Throwable is caught, so errors as well as checked and unchecked exceptions reach the
			// caller wrapped in FPMRuntimeException.
			throw new FPMRuntimeException(e);
		}
	}
}
