/*
 * Invokes a web-service operation by reflection for each incoming message, taking the operation
 * name, parameter types and argument values from configuration rather than from the message. The
 * service resource yields a binding that supplies both the service proxy and a call handler. The
 * handler is tagged with the operation name and published in the business-process context before
 * the call. The return value goes to the output node. Afterwards, whether or not the call
 * succeeded, a handler from the binding carries the failure, or null, to the handler node, and
 * only then is a failure rethrown.
 */
package com.quarino.fpm.nodes.webservices;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.OutputConnectable;
import com.lynxit.fpm.nodes.support.InternalNodeSupport;
import com.lynxit.fpm.resources.Resource;
import com.quarino.fpm.resources.webservices.WSBind;
import com.quarino.webservices.WSHandler;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Calls a method of the bound web service by reflection, sends the result to the output node
 * and the call handler to the handler node.
 *
 * @param <INPUT>
 * @param <OUTPUT>
 */
@NodeBeautifier (description="Call WebMethod", category="WebServices",
        smallIcon="process_output_16.gif",
        largeIcon="process_output_32.gif")
public class CallWebMethod <INPUT, OUTPUT> extends InternalNodeSupport<INPUT> {
    private static final Logger logger = Logger.getLogger(CallWebMethod.class);
    // Prefix of the context key under which the handler is stored; the operation name is appended,
    // so calling getQuote stores it under WebServiceCallHandler.getQuote.
    public static final String WebServiceCallHandler = "WebServiceCallHandler.";
   
    private String method = null;
    private List<Class> methodParamTypes = null;
    private List<Object> methodParams = null;
    
    // Read through getCurrentInstance on every message, giving both the service proxy and the
    // handler.
    private Resource<? extends WSBind> serviceResource = null;
    private OutputConnectable<OUTPUT> nodeConnectedToOutput;
    private OutputConnectable<? extends WSHandler> nodeConnectedToHandler;

    
    @Override
    public void processMessage(INPUT _message) throws Exception {
        Class[] parameterTypes = null;
        Object[] parameterValues = null;
        Method methodToCall = null;
        WSBindingProvider service = null;
        WSBind serviceBinding = null;
        WSHandler handler = null;
        Exception exception = null;
        try{
            // A count mismatch is only logged. The loop below then fills missing values with null
            // and ignores extra ones, so two types with one value are called with (value, null).
            if(methodParamTypes.size() != methodParams.size()){
                logger.error("Using "+methodParamTypes.size()+" parameter types for " 
                        + methodParams.size()
                        + " parameter values calling "+method);
            }
            serviceBinding = serviceResource.getCurrentInstance();
            
            // Get the method. Parameter types can be primitive or classes
            parameterTypes = new Class[methodParamTypes.size()];
            parameterTypes = methodParamTypes.toArray(parameterTypes);
            
            service = serviceBinding.getServiceInstance();
            handler = serviceBinding.getHandlerInstance();
            handler.setWebMethod(method);
            // Published before the method lookup, so the handler is in the context even when the
            // lookup or the call fails.
            getBusinessProcess().setContextAttribute(WebServiceCallHandler+method, handler);
            
            // Class.getMethod needs an exact match on public parameter types, so a primitive
            // parameter must be configured as its primitive class (int.class), not as its wrapper.
            methodToCall = service.getClass().getMethod(method, parameterTypes);

            // Get the method/function parameters
            parameterValues = new Object[methodParamTypes.size()];
            for (int i = 0; i < methodParamTypes.size(); i++) {
                parameterValues[i] = ((methodParams.size() > i) ? methodParams.get(i) :
                    null);
            }

            ((OutputConnectable)getNodeConnectedToOutput()).process(methodToCall.invoke(service, parameterValues));

        } catch (Throwable e) {
            // Any throwable, whether from the lookup, the invocation or the output node, is
            // wrapped and kept so that the handler node still runs before it is rethrown.
            exception = new Exception(e);
        }finally{
            try{
                // The handler is asked from the binding again here. The exception is null when
                // everything above succeeded.
                handler = serviceBinding.getHandlerInstance();
                handler.setException(exception);
                getNodeConnectedToHandler().process(handler);
            } catch (Throwable e) {
                logger.error(e.getMessage(),e);
                // A failure while reporting to the handler node is thrown instead of any saved
                // call failure.
                throw new Exception(e);
            }
            if(exception != null)
            throw exception;
        }
        
    }
    
    
    @ConfigParam(description="Service that have the method",dynamic=true, required=true)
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

    @ConfigParam(description="Method params",group="method",dynamic=true, required=true)
    public List<Object> getMethodParams() {
        return methodParams;
    }

    public void setMethodParams(List<Object> methodParams) {
        this.methodParams = methodParams;
    }

    public OutputConnectable<OUTPUT> getNodeConnectedToOutput() {
        return nodeConnectedToOutput;
    }

    public void connectNodeToOutput(OutputConnectable<OUTPUT> nodeConnectedToOutput) {
        this.nodeConnectedToOutput = nodeConnectedToOutput;
    }

    public OutputConnectable<? extends WSHandler> getNodeConnectedToHandler() {
        return nodeConnectedToHandler;
    }

    public void connectNodeToHandler(OutputConnectable<? extends WSHandler> nodeConnectedToHandler) {
        this.nodeConnectedToHandler = nodeConnectedToHandler;
    }
}
