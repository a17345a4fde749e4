/*
 * Base class for service implementations published by WSEventProducer, which builds a subclass
 * through its (WSEventProducer, Class) constructor and passes it to Endpoint.create. The producer
 * then calls setBinding before publishing, which lets an optional handler be placed in the
 * binding's chain. fireEvent wraps an operation name and its arguments in a WSEvent and hands it
 * to the producer. It then returns that same event, so the caller can read the response.
 */
package com.quarino.fpm.resources.httpserver.events.webservices;

import com.quarino.webservices.WSHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.ws.Binding;
import javax.xml.ws.handler.Handler;

import org.apache.log4j.Logger;

public abstract class WSEventFactory
{
  /**
   * La istanza logger di Log4J
   */
  private final static Logger logger = Logger.getLogger( WSEventFactory.class );

  protected WSEventProducer eventProducer = null;
  protected Class<WSHandler> wsHandler = null;

  protected Binding binding = null;
  
  public WSEventFactory(WSEventProducer _eventProducer, Class<WSHandler> _wsHandler)
  {
    eventProducer = _eventProducer;
    wsHandler = _wsHandler;
  }

  public void setBinding(Binding binding)
  {
    try
    {
      this.binding = binding;
      
      // The handler class is optional; without one the binding's chain is left as it is.
      if (wsHandler != null)
        registerHandler();
    }
    catch (Exception e)
    {
      // Checked exceptions from building the handler are wrapped here, so setBinding declares no
      // checked exceptions.
      throw new RuntimeException( e );
    }
  }
  
  public WSEvent fireEvent(String _operation, Object... _requestParams)
  {
    WSEvent reply = null;

    reply = new WSEvent(eventProducer,_operation, _requestParams);

    logger.debug( "-----------------------------------------------> WSCall [" + reply.getOperation() + "][" + reply.getTimestamp() + "] at " + Calendar.getInstance().getTime() );
    
    // The reply is logged both before and after dispatch, each time with the event's timestamp, so
    // the two log lines of one call can be matched.
    eventProducer.fireEvent( reply );

    logger.debug( "-----------------------------------------------> WSResponse [" + reply.getOperation() + "][" + reply.getTimestamp() + "] at " + Calendar.getInstance().getTime() );

    return reply;
  }
  
  private void registerHandler() throws InstantiationException, IllegalAccessException
  {
    List<Handler> handlers = null;
    WSHandler handler = null;

    // Needs an accessible no-argument constructor. Each factory builds exactly one handler
    // instance.
    handler = wsHandler.newInstance();
    
    handlers = new ArrayList<Handler>();
    handlers.add( handler );
    // The new handler goes ahead of the binding's existing handlers. The rebuilt list takes effect
    // only through setHandlerChain.
    handlers.addAll( binding.getHandlerChain() );
    
    binding.setHandlerChain( handlers );
    
  }

}
