package appserver;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * Stand-in, not part of the library: the remote home of the sample bean,
 * exported through RMI; it hands greet() on to a SampleLocalHome.
 */
public class SampleHomeBean extends UnicastRemoteObject implements SampleHome {
  
  // Calls of greet() served by this home
  public int calls=0;
  
  protected SampleLocalHome bean=new SampleLocalHome();
  
  public SampleHomeBean() throws RemoteException {
    super();
  }
  
  public String greet(String name) throws CreateException {
    calls++;
    return bean.greet(name);
  }
  
  public EJBMetaData getEJBMetaData() {
    return new MetaData();
  }
  
  /**
   * This throws, unlike a container's EJBHome, which returns a HomeHandle.
   */
  public HomeHandle getHomeHandle() {
    throw new UnsupportedOperationException("the stand-in has no handles");
  }
  
  public void remove(Handle handle) {
    throw new UnsupportedOperationException("the stand-in has no handles");
  }
  
  public void remove(Object primaryKey) {
    throw new UnsupportedOperationException("the stand-in has no entities");
  }
  
  // Metadata sent to the caller: it names the bean's home interface
  static class MetaData implements EJBMetaData, Serializable {
    public Class getHomeInterfaceClass() { return SampleHome.class; }
    public EJBHome getEJBHome() { throw new UnsupportedOperationException(); }
    public Class getRemoteInterfaceClass() { throw new UnsupportedOperationException(); }
    public Class getPrimaryKeyClass() { throw new UnsupportedOperationException(); }
    public boolean isSession() { return true; }
    public boolean isStatelessSession() { return true; }
  }
  
}
