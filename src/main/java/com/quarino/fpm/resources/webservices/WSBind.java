/*
 * Pairs one client port proxy from WSDLBindingResource.getNewInstance with the handler instance
 * added to its chain, if one was configured. It can also put HTTP basic credentials on the proxy.
 */
package com.quarino.fpm.resources.webservices;

import com.quarino.webservices.WSHandler;
import com.sun.xml.ws.developer.WSBindingProvider;

import javax.xml.ws.BindingProvider;

public class WSBind
{
  private WSBindingProvider serviceInstance = null;
  private WSHandler handlerInstance = null;
  
  public WSBindingProvider getServiceInstance()
  {
    return serviceInstance;
  }
  
  public void setServiceInstance(WSBindingProvider serviceInstance)
  {
    this.serviceInstance = serviceInstance;
  }

  public WSHandler getHandlerInstance()
  {
    return handlerInstance;
  }

  public void setHandlerInstance(WSHandler handlerInstance)
  {
    this.handlerInstance = handlerInstance;
  }
  
  /**
   * serviceInstance must be set first, or this throws a NullPointerException. The standard JAX-WS
   * username and password properties go into this proxy's request context, so they apply only to
   * later calls made through this one proxy.
   */
  public void setBasicAutentication(String _userAutentication, String _passwordAutentication)
  {
    serviceInstance.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, _userAutentication);
    serviceInstance.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, _passwordAutentication);
  }
  
}
