package it.csi.patterns.ejbproxy;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.NamingException;

/**
 * A bean whose purpose is to clean up the interfaces of an EjbProxyFactory
 * instance, in order to:
 * -get an instance of the factory through a properties setter
 * -to expose a set of convenience getProxy() wrappers, which fall back
 * to the factory with empty properties if none was set.
 */
public class EjbProxyFactoryBean {
  
  protected EjbProxyFactory theFactory=null;
  
  public void setProperties(Properties env) throws NamingException {
    // Replaces any factory already held, including one obtained earlier by default.
    this.theFactory=EjbProxyFactory.getInstance(env);
  }
  
  public EJBHome getProxy(String ejbName) throws RemoteException, NamingException {
    // Falls back to the shared factory for empty properties when setProperties was never called;
    // once set, later setProperties calls still replace it.
    if (this.theFactory==null) this.theFactory=EjbProxyFactory.getInstance();
    return theFactory.getProxy(ejbName);
  }
  
  public EJBLocalHome getLocalProxy(String ejbName) throws RemoteException, NamingException {
    if (this.theFactory==null) this.theFactory=EjbProxyFactory.getInstance();
    return theFactory.getLocalProxy(ejbName);
  }
  
  public EJBHome getDynamicProxy(String ejbName) throws RemoteException, NamingException {
    if (this.theFactory==null) this.theFactory=EjbProxyFactory.getInstance();
    return theFactory.getDynamicProxy(ejbName);
  }
  
}
