/*
 * Describes one call to a published web-service operation: the operation name and request
 * arguments are fixed when the event is built, and the response is set on the event later.
 * WSEventFactory.fireEvent returns the same event object, so callers read the response from it.
 */
package com.quarino.fpm.resources.httpserver.events.webservices;

import com.quarino.fpm.resources.httpserver.events.HttpEvent;

public class WSEvent extends HttpEvent implements WSEventAdapter
{
  private static final long serialVersionUID = 1182757994593899936L;

  
  protected WSEventProducer eventProducer = null;
  protected String operation = null;
  protected Object[] wsrequest = null;
  /**
   * Stays null until setWSResponse is called. The request array is stored as passed, with no copy.
   */
  protected Object wsresponse = null;

  public WSEvent(WSEventProducer _producer, String _operation, Object[] _request)
  {
    super(_producer);
    
    eventProducer = _producer;
    operation = _operation;

    wsrequest = _request;
  }

  /**
   * @return the operation
   */
  public String getOperation()
  {
    return operation;
  }

  /**
   * @return the requestParams
   */
  public Object[] getWSRequest()
  {
    return wsrequest;
  }

  /**
   * @return the response
   */
  public Object getWSResponse()
  {
    return wsresponse;
  }

  /**
   * @param _response
   *          the response to set
   */
  public void setWSResponse(Object _response)
  {
    wsresponse = _response;
  }

}
