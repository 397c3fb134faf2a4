package it.csi.patterns.ejbproxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

/**
 * A Dynamic EjbHome Invoker.
 * It is used by EjbProxyFactory to instantiate a proxy which is capable
 * of detecting a "stale" InitialContext and renewing it autonomously.
 */
class DynamicEjbHomeInvoker implements InvocationHandler {
  
  // The home object
  protected EJBHome home;
  
  // Properties used to create InitialContext
  protected Properties env;
  
  // JNDI name of the EJB Home
  protected String ejbName;
  
  // Log4J logger
  protected Logger logger;

  /*
   * Constructor: builds an invoker and looks up the EJB Home.
   */
  protected DynamicEjbHomeInvoker(Properties env, String ejbName) throws NamingException {
    this.env = env;
    this.ejbName = ejbName;
    this.logger = Logger.getLogger("EjbProxyFactory.["+ejbName+"]HomeInvoker");
    // The home is looked up eagerly, so a bad name or unreachable naming service fails
    // construction with NamingException rather than on first call.
    this.lookupHome();
  }

  /*
   * Initial lookup or refresh after a RemoteException.
   */
  protected void lookupHome() throws NamingException {
    
    if (logger.isDebugEnabled()) logger.debug("lookupHome(): creating InitialContext("+env.getProperty("java.naming.factory.initial")+","+env.getProperty("java.naming.provider.url")+")");
    // A fresh InitialContext is built on every lookup so that a retry does not reuse the context
    // that produced the stale stub.
    Context ctx = new InitialContext(env);
    if (logger.isDebugEnabled()) logger.debug("lookupHome(): InitialContext = "+ctx.toString());
    
    if (logger.isDebugEnabled()) logger.debug("lookupHome(): looking up EJB Home "+ejbName);
    Object out = null;
    try {
      out = ctx.lookup(ejbName);
    } finally {
      // The context is closed once the stub is taken, so that no naming resources are left open.
      ctx.close();
    }
    // Replaces the home used by invoke(); a ClassCastException here means the bound object is not
    // an EJBHome.
    this.home=(EJBHome)PortableRemoteObject.narrow(out,EJBHome.class);
    if (logger.isDebugEnabled()) logger.debug("lookupHome(): found EJB Home "+home);
    
    return;
    
  }
  
  /*
   * Invokes the method on the home, looking it up again and retrying
   * once if a RemoteException is raised.
   */
  public Object invoke(Object proxy, Method method, Object[] methodArgs) throws Throwable {
    
    Object out=null;
    // Loop flag: false on first attempt, true after one refresh, so the body runs at most twice.
    boolean retry=false;
    
    do { 
      
      try { 
        
        // Invoke method
        out=method.invoke(home,methodArgs);
        // Clears the flag so a successful retry ends the loop.
        retry=false;
        
      } catch (InvocationTargetException e) {

        // Only RemoteExceptions trigger a retry
        if (!(e.getTargetException() instanceof RemoteException)) throw e.getTargetException();
        
        // Already retried
        if (retry) {
          if (logger.isDebugEnabled()) logger.debug("invoke(): got "+e.getTargetException()+" for the second time for method "+method.getName()+"(...). Throwing it up...");
          throw e.getTargetException();
        }
       
        // Retry once
        if (logger.isDebugEnabled()) logger.debug("invoke(): got "+e.getTargetException()+" for method "+method.getName()+"(...). Retrying...");
        try { 
          // If the refresh itself fails, the NamingException propagates instead of the original
          // RemoteException.
          lookupHome();
          retry=true;
        } catch (NamingException nex) {
          throw nex;
        }
        
      }
      
    } while (retry);
    
    return out;
    
  }
  
}
