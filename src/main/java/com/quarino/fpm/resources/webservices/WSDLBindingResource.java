/*
 * A resource that yields JAX-WS client proxies wrapped in WSBind. init must run first: it loads
 * the Service class named in the configuration, plus the optional handler class, and builds one
 * Service, either from a WSDL location or through the no-argument constructor. Each getNewInstance
 * call then invokes the service's no-argument @WebEndpoint getters. It applies basic
 * authentication and a new handler to the resulting proxy. closeInstance closes a proxy, and
 * terminate drops the Service.
 */
package com.quarino.fpm.resources.webservices;

import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.resources.support.ResourceSupport;
import com.quarino.utils.StringUtils;
import com.quarino.webservices.WSHandler;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.handler.Handler;

import org.apache.log4j.Logger;

public class WSDLBindingResource extends ResourceSupport<WSBind>
{

  private final static Logger logger = Logger.getLogger( WSDLBindingResource.class );

  // Parametri di configurazione.

  private String serviceName = null;
  private String wsdlLocation = null;
  private String serviceClassName = null;
  private String serviceHandlerName = null;

  /**
   * Loaded only when serviceHandlerName is non-empty. While it is null, getNewInstance adds no
   * handler.
   */
  private Class<WSHandler> serviceHandler = null;

  // Campi di appoggio

  private Service serviceInstance = null;

  // Parametri per l'autentication basic
  private boolean useBasicAutentication = false;

  private String userAutentication = null;
  private String passwordAutentication = null;

  public WSDLBindingResource(String id)
  {
    super( id );
  }

  public void init() throws Exception
  {
    URL serviceEndpoint = null;
    Constructor constructor = null;
    WebServiceClient webserviceAnnotation = null;
    WebEndpoint webEndPoint = null;
    // This local shadows the field of the same name. this.wsdlLocation is the configured value,
    // and this.serviceName receives the annotation's service name.
    String wsdlLocation = null;
    String targetNamespace = null;
    String portName = null;

    Class<? extends Service> serviceClass = null;

    try
    {
      serviceClass = (Class<? extends Service>) Class.forName( serviceClassName );
      if (serviceHandlerName != null && serviceHandlerName.length() > 0)
      {
        serviceHandler = (Class<WSHandler>) Class.forName( serviceHandlerName );
      }

      if (StringUtils.checkNotExist( this.wsdlLocation, null ) != null)
      {
        // If the class has no @WebServiceClient, getAnnotation returns null. The
        // NullPointerException that follows is wrapped below.
        webserviceAnnotation = serviceClass.getAnnotation( WebServiceClient.class );

        // serviceName is assigned only on this path. On the no-argument path it stays null, and
        // handlers then get a null service name.
        this.serviceName = webserviceAnnotation.name();
        targetNamespace = webserviceAnnotation.targetNamespace();
        // A configured non-empty location wins over the annotation's; an empty one falls back to
        // the annotation's wsdlLocation.
        wsdlLocation = this.wsdlLocation != null && this.wsdlLocation.length() > 0 ? this.wsdlLocation : webserviceAnnotation.wsdlLocation();

        // With several annotated methods, portName ends up holding the name of the last one that
        // getMethods returns.
        for (Method webEndPointCandidate : serviceClass.getMethods())
        {
          if ((webEndPoint = webEndPointCandidate.getAnnotation( WebEndpoint.class )) != null)
          {
            portName = webEndPoint.name();
          }
        }

        constructor = serviceClass.getConstructor( URL.class, QName.class );
        // A relative location resolves against the class's package directory, while an absolute
        // URL ignores that base. For example, with base file:/app/classes/com/x/ and "svc.wsdl",
        // the result is file:/app/classes/com/x/svc.wsdl.
        serviceEndpoint = new URL( serviceClass.getResource( "." ), wsdlLocation );

        // The QName uses the annotation's namespace and name, and passes portName as the prefix
        // argument.
        serviceInstance = (Service) constructor.newInstance( serviceEndpoint, new QName( targetNamespace, this.serviceName, portName ) );
      }
      else
      {
        // The no-argument constructor uses the service class's own built-in WSDL and service name.
        serviceInstance = serviceClass.newInstance();
      }
    }
    catch (Exception e)
    {
      // Class loading, missing constructors and any other failures all come out of init as a
      // RuntimeException.
      throw new RuntimeException( e );
    }

  }

  public WSBind getNewInstance() throws Exception
  {
    WSBind reply = null;
    WSBinding binding = null;
    WSHandler handler = null;
    List<Handler> handlers = null;

    reply = new WSBind();

    // Before terminate or init, serviceInstance is null and this throws. If no zero-argument
    // @WebEndpoint getter exists, the reply carries no proxy.
    for (Method webEndPointCandidate : serviceInstance.getClass().getMethods())
    {
      if (webEndPointCandidate.getAnnotation( WebEndpoint.class ) != null && webEndPointCandidate.getParameterTypes().length == 0)
      {
        // Every matching getter creates its own proxy, and the reply keeps only the last one. The
        // cast requires a proxy that implements WSBindingProvider.
        reply.setServiceInstance( (WSBindingProvider) webEndPointCandidate.invoke( serviceInstance ) );
        if (useBasicAutentication)
        {
          reply.setBasicAutentication( userAutentication, passwordAutentication );
        }
        if (serviceHandler != null)
        {
          // A new handler is built for each proxy, so handlers are not shared between instances.
          handler = serviceHandler.newInstance();
          handler.setService( serviceName );
          reply.setHandlerInstance( handler );
          binding = (WSBinding) reply.getServiceInstance().getBinding();

          handlers = new ArrayList<Handler>();
          handlers.add( reply.getHandlerInstance() );
          // The handler is placed ahead of the proxy's existing handlers. The list only takes
          // effect through setHandlerChain.
          handlers.addAll( binding.getHandlerChain() );

          binding.setHandlerChain( handlers );
        }
      }
    }

    return reply;
  }

  protected void closeInstance(WSBind instance)
  {
    try
    {
      // An IOException on close is logged and not rethrown, so closing one instance never throws
      // it to the caller.
      instance.getServiceInstance().close();
    }
    catch (IOException e)
    {
      logger.error( "Error closing [" + serviceClassName + "] WSDLInstance", e );
    }
  }

  public void terminate()
  {
    // getNewInstance fails until init runs again.
    serviceInstance = null;
  }

  public void test() throws Exception
  {
    // TODO Da implementare
  }

  @ConfigParam( description = "WSDL location", required = false )
  public String getWsdlLocation()
  {
    return wsdlLocation;
  }

  public void setWsdlLocation(String wsdlLocation)
  {
    this.wsdlLocation = wsdlLocation;
  }

  @ConfigParam( description = "Service class", required = true )
  public String getServiceClassName()
  {
    return serviceClassName;
  }

  public void setServiceClassName(String serviceClassName)
  {
    this.serviceClassName = serviceClassName;
  }

  @ConfigParam( description = "Service Handler name", required = false )
  public String getServiceHandlerName()
  {
    return serviceHandlerName;
  }

  public void setServiceHandlerName(String serviceHandlerName)
  {
    this.serviceHandlerName = serviceHandlerName;
  }

  // AUTENTICATION

  @ConfigParam( description = "Basic autentication", required = true, dynamic = false, defaultValue = "false", group = "autentication" )
  public boolean isUseBasicAutentication()
  {
    return useBasicAutentication;
  }

  /**
   * Read in getNewInstance, so a change affects only instances created afterwards.
   */
  public void setUseBasicAutentication(boolean useBasicAutentication)
  {
    this.useBasicAutentication = useBasicAutentication;
  }

  @ConfigParam( description = "User", required = false, dynamic = true, group = "autentication" )
  public String getUserAutentication()
  {
    return userAutentication;
  }

  public void setUserAutentication(String userAutentication)
  {
    // The credentials are read each time an instance is created and are applied only when basic
    // authentication is enabled.
    this.userAutentication = userAutentication;
  }

  @ConfigParam( description = "password", required = false, dynamic = true, group = "autentication" )
  public String getPasswordAutentication()
  {
    return passwordAutentication;
  }

  public void setPasswordAutentication(String passwordAutentication)
  {
    this.passwordAutentication = passwordAutentication;
  }

}
