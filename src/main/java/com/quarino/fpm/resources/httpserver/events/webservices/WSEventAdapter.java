/*
 * Lets event code read a call's operation and arguments and store its response.
 */
package com.quarino.fpm.resources.httpserver.events.webservices;

import com.quarino.fpm.resources.httpserver.events.HttpEventAdapter;

public interface WSEventAdapter extends HttpEventAdapter
{
  public String getOperation();

  public Object[] getWSRequest();

  public void setWSResponse(Object _response);
  
}
