/*
 * Exception-handling node template that, when an upstream failure arrives, calls a configured
 * web-service operation by reflection. The arguments are built by the subclass in processRequest,
 * and the outcome goes to processResponse. The service resource supplies a binding with the
 * service proxy and a call handler, which is tagged with the operation name. processResponse runs
 * in the finally block and receives the incoming exception, or the wrapped call failure in its
 * place. It also receives the response, which stays null when the call fails. Unless
 * stopExceptionHandling is set, that exception is then rethrown.
 */
package com.quarino.fpm.nodes.webservices;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.exception.ExceptionNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.fpm.resources.webservices.WSBind;
import com.quarino.webservices.WSHandler;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class ExceptionCallWebMethodTemplate <OUTPUT> extends ExceptionNodeSupport<Object> {
    private static final Logger logger = Logger.getLogger(ExceptionCallWebMethodTemplate.class);
   
    private String method = null;
    private List<Class> methodParamTypes = null;
    private Resource<? extends WSBind> serviceResource = null;
    private boolean stopExceptionHandling = false;
  
    @Override
    public void processException(Exception _exception, Object _message) throws Exception {
        Class[] parameterTypes = null;
        Method methodToCall = null;
        WSBindingProvider service = null;
        WSBind serviceBinding = null;
        WSHandler handler = null;
        Exception exception = null;
        OUTPUT response = null;
        try{
            // Starts as the incoming exception, so a successful call passes it unchanged to
            // processResponse and to the rethrow.
            exception = _exception;
            serviceBinding = serviceResource.getCurrentInstance();
            handler = serviceBinding.getHandlerInstance();
            handler.setWebMethod(method);
            // Get the method. Parameter types can be primitive or classes
            parameterTypes = new Class[methodParamTypes.size()];
            parameterTypes = methodParamTypes.toArray(parameterTypes);
            
            service = serviceBinding.getServiceInstance();
            
            // The lookup needs exact public parameter types, and processRequest must return an
            // array whose length and element types fit them.
            methodToCall = service.getClass().getMethod(method, parameterTypes);
            
            // The cast to OUTPUT is unchecked, so a mismatched return type surfaces only where
            // processResponse uses the response.
            response = (OUTPUT) methodToCall.invoke(service, processRequest(_exception, _message));
        }catch (Throwable e) {
            logger.error(e.getMessage(), e);
            // The call failure replaces the incoming exception, both for processResponse and for
            // the rethrow.
            exception = new Exception(e);
        }finally{
            try{
                handler = serviceBinding.getHandlerInstance();
                handler.setException(exception);
                processResponse(exception, _message, response, handler);
            } catch (Throwable e) {
                logger.error(e.getMessage(),e);
                throw new Exception(e);
            }
            // With the flag set, the exception is dropped here; only a failure inside
            // processResponse still propagates.
            if(!isStopExceptionHandling())
            	throw exception;
        }
        
    }

    /**
     * Builds the invocation arguments from the caught exception and the message that was being
     * processed.
     */
    public abstract Object[] processRequest(Exception _exception, Object _message) throws Exception;

    public abstract void processResponse(Exception _exception, Object _message, OUTPUT response, WSHandler handler) throws Exception;
    
    
    @ConfigParam(description="Service that have the method",group="service",dynamic=true, required=true)
    public Resource<? extends WSBind> getServiceResource() {
        return serviceResource;
    }

    public void setServiceResource(Resource<? extends WSBind> serviceResource) {
        this.serviceResource = serviceResource;
    }
    
    @ConfigParam(description="Method name to call",group="method",dynamic=true, required=true)
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @ConfigParam(description="Method param types",group="method",dynamic=true, required=true)
    public List<Class> getMethodParamTypes() {
        return methodParamTypes;
    }

    public void setMethodParamTypes(List<Class> methodParamTypes) {
        this.methodParamTypes = methodParamTypes;
    }



    @ConfigParam(required=true, group="config", description="stops exception handling",
    		defaultValue = "false")
    public boolean isStopExceptionHandling() {
		return stopExceptionHandling;
	}

	public void setStopExceptionHandling(boolean stopExceptionHandling) {
		this.stopExceptionHandling = stopExceptionHandling;
	}
}
