package appserver;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Stand-in, not part of the library: a plain application server that
 * serves the sample bean's homes. Remote callers reach it through the JDK's
 * RMI registry on localhost:port; in-VM callers through the JVM's default
 * context (simple-jndi, in memory), which it sets up when it starts.
 */
public class AppServer {
  
  // JNDI names of the sample bean's homes
  public static final String REMOTE_HOME="SampleHome";
  public static final String LOCAL_HOME="SampleLocalHome";
  
  // Deployed remote homes: JNDI name -> exported home
  public Hashtable homes=new Hashtable();
  
  protected int port;
  protected Registry registry;
  protected Context naming;
  
  /*
   * Starts the registry on port and the default context, then deploys
   * the sample bean's homes.
   */
  public AppServer(int port) throws Exception {
    this.port=port;
    System.setProperty("java.rmi.server.hostname","localhost");
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY,"org.osjava.sj.MemoryContextFactory");
    System.setProperty("org.osjava.sj.jndi.shared","true");
    // A caller closing its context leaves the server's names bound
    System.setProperty("org.osjava.sj.jndi.ignoreClose","true");
    this.registry=LocateRegistry.createRegistry(port);
    this.naming=new InitialContext();
    naming.rebind(LOCAL_HOME,new SampleLocalHome());
    deploy(REMOTE_HOME);
  }
  
  /*
   * The JNDI environment of a remote caller of this server.
   */
  public Properties remoteEnv() {
    Properties out=new Properties();
    out.setProperty(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.rmi.registry.RegistryContextFactory");
    out.setProperty(Context.PROVIDER_URL,"rmi://localhost:"+port);
    return out;
  }
  
  /*
   * Exports a new remote home and binds its stub under name, in the
   * registry and in the default context.
   */
  public void deploy(String name) throws Exception {
    SampleHomeBean home=new SampleHomeBean();
    homes.put(name,home);
    Remote stub=UnicastRemoteObject.toStub(home);
    registry.rebind(name,stub);
    naming.rebind(name,stub);
  }
  
  /*
   * Unexports the remote home bound under name; its stale stub stays bound.
   */
  public void undeploy(String name) throws Exception {
    UnicastRemoteObject.unexportObject((SampleHomeBean)homes.remove(name),true);
  }
  
  public void redeploy(String name) throws Exception {
    undeploy(name);
    deploy(name);
  }
  
  /*
   * Unexports every home and the registry, so that the JVM can end.
   */
  public void stop() throws Exception {
    for (Object home : homes.values()) UnicastRemoteObject.unexportObject((SampleHomeBean)home,true);
    UnicastRemoteObject.unexportObject(registry,true);
  }
  
}
