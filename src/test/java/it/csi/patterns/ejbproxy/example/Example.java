package it.csi.patterns.ejbproxy.example;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

import appserver.AppServer;
import appserver.SampleHome;
import appserver.SampleLocalHome;
import it.csi.patterns.ejbproxy.EjbProxyFactory;
import it.csi.patterns.ejbproxy.EjbProxyFactoryBean;

/**
 * Runs every job of the library against the stand-in application server
 * (port: system property appserver.port, 1099 by default).
 */
public class Example {
  
  public static void main(String[] args) throws Exception {
    
    // createRegistry fails if another registry already holds this port.
    AppServer server=new AppServer(Integer.getInteger("appserver.port",1099));
    
    // A remote caller: the bean gets the registry's JNDI environment
    EjbProxyFactoryBean remote=new EjbProxyFactoryBean();
    remote.setProperties(server.remoteEnv());
    SampleHome home=(SampleHome)remote.getProxy(AppServer.REMOTE_HOME);
    System.out.println("getProxy: "+home.greet("world"));
    System.out.println("getProxy: "+home.greet("EJB"));
    
    // One factory per JNDI environment
    Properties env1=server.remoteEnv(), env2=server.remoteEnv();
    // env1 and env2 are separate objects with equal entries, so factories are matched by content.
    System.out.println("getInstance: equal Properties, same factory: "+(EjbProxyFactory.getInstance(env1)==EjbProxyFactory.getInstance(env2)));
    System.out.println("getInstance: empty Properties, another factory: "+(EjbProxyFactory.getInstance()!=EjbProxyFactory.getInstance(env1)));
    
    // An in-VM caller: no properties, so the default factory
    EjbProxyFactoryBean local=new EjbProxyFactoryBean();
    SampleLocalHome localHome=(SampleLocalHome)local.getLocalProxy(AppServer.LOCAL_HOME);
    System.out.println("getLocalProxy: "+localHome.greet("local caller"));
    // The remote home is reachable in-VM too, since deploy binds its stub in the default context
    // as well.
    SampleHome dynamic=(SampleHome)local.getDynamicProxy(AppServer.REMOTE_HOME);
    System.out.println("getDynamicProxy: "+dynamic.greet("dynamic caller"));
    
    // After a redeploy only the dynamic proxy looks the home up again
    server.redeploy(AppServer.REMOTE_HOME);
    System.out.println("redeployed "+AppServer.REMOTE_HOME);
    System.out.println("getDynamicProxy: "+dynamic.greet("dynamic caller"));
    try {
      // This proxy still holds the stub of the unexported home, so the call throws a
      // RemoteException.
      home.greet("world");
    } catch (RemoteException e) {
      System.out.println("getProxy: the static proxy is stale: "+e);
    }
    
    // A harmless mistake
    try {
      remote.getProxy("NoSuchHome");
    } catch (NamingException e) {
      System.out.println("getProxy: unknown name: "+e);
    }
    
    server.stop();
    
  }
  
}
