package appserver;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Stand-in, not part of the library: the remote home interface of the
 * one sample bean that the stand-in application server deploys.
 */
public interface SampleHome extends EJBHome {
  
  // Home method: a greeting for name; CreateException on an empty name
  public String greet(String name) throws CreateException, RemoteException;
  
}
