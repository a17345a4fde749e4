package com.quarino.fpm.resources.httpserver.events.webservices;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.process.ExecutionState;
import com.quarino.fpm.resources.httpserver.events.HttpEventProducerSupport;
import com.quarino.webservices.WSHandler;

import java.lang.reflect.Constructor;

import javax.xml.ws.Endpoint;

@NodeBeautifier( largeIcon = "../../../../../../lynxit/fpm/events/event_32.gif", smallIcon = "../../../../../../lynxit/fpm/events/event_16.gif" )
public class WSEventProducer extends HttpEventProducerSupport<WSEvent>
{

  private Class<? extends WSEventFactory> serviceClass = null;
  private Class<? extends WSHandler> handlerClass = null;
  
  private Endpoint endpoint = null;
  private WSEventFactory eventFactory = null;
  
  public WSEventProducer(String id)
  {
    super( id );
    waitExecutionTermination = true;
  }

  public void start() throws Exception
  {
    super.start();

    // The service class must declare a public (WSEventProducer, Class) constructor, or
    // getConstructor throws NoSuchMethodException.
    Constructor<? extends WSEventFactory> serviceConstructor = serviceClass.getConstructor( WSEventProducer.class, Class.class );
    
    eventFactory = serviceConstructor.newInstance( this, handlerClass );
      
    // The factory instance itself is the endpoint implementor.
    endpoint = Endpoint.create( eventFactory );
    
    // The handler chain is installed before publish, so no request is served without the handler
    // in place.
    eventFactory.setBinding( endpoint.getBinding() );
    
    endpoint.publish( this.context );

  }

  public void stop() throws Exception
  {
    // Stopping the endpoint removes its context from the server, so super.stop, which would
    // remove it a second time and fail, is not called; its other work is done here. A paused
    // producer's context is already removed, and stopping the endpoint would fail on it.
    // Fields are cleared so the next start builds a new factory and endpoint.
    if (!isPaused())
      endpoint.stop();
    endpoint = null;
    eventFactory = null;
    context = null;
    setExecutionState( ExecutionState.STOPPED );
  }
    
  @ConfigParam( description = "Context name", required = true, dynamic=false )
  public String getContextName()
  {
    return contextName;
  }

  public void setContextName(String _contextName)
  {
    contextName = _contextName;
  }

  @ConfigParam( description = "Service class", required = true, dynamic=false )
  public Class<? extends WSEventFactory> getServiceClass()
  {
    return serviceClass;
  }

  public void setServiceClass(Class<? extends WSEventFactory> _serviceClass)
  {
    serviceClass = _serviceClass;
  }

  @ConfigParam( description = "handler class", required = false, dynamic=false )
  public Class<? extends WSHandler> getHandlerClass()
  {
    return handlerClass;
  }

  public void setHandlerClass(Class<? extends WSHandler> handlerClass)
  {
    this.handlerClass = handlerClass;
  }
  
}
