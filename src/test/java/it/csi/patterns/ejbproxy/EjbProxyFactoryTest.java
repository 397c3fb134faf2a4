/*
 * Tests EjbProxyFactory and EjbProxyFactoryBean as a caller would use them, against one AppServer
 * that all tests share through a static field. The server is started once on a free port before
 * any test runs and stopped after the last one. Tests reach remote homes through the registry
 * environment from remoteEnv(), and local homes through the default factory.
 */
package it.csi.patterns.ejbproxy;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import appserver.AppServer;
import appserver.SampleHome;
import appserver.SampleHomeBean;
import appserver.SampleLocalHome;

/**
 * The library's jobs, as a caller uses them, against the stand-in server.
 * Homes that a test redeploys or undeploys get names of their own, since
 * factories and their home caches live as long as the JVM.
 */
public class EjbProxyFactoryTest {
  
  static AppServer server;
  
  @BeforeClass
  public static void start() throws Exception {
    int port;
    // Port 0 asks the OS for any free port, and the socket closes before AppServer creates its
    // registry on that port.
    try (ServerSocket socket=new ServerSocket(0)) { port=socket.getLocalPort(); }
    server=new AppServer(port);
  }
  
  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }
  
  @Test
  public void getInstanceGivesOneFactoryPerEnvironment() throws Exception {
    EjbProxyFactory remote=EjbProxyFactory.getInstance(server.remoteEnv());
    assertSame(remote,EjbProxyFactory.getInstance(server.remoteEnv()));
    // These asserts expect that the no-argument getInstance() and an empty Properties give the
    // same factory.
    assertSame(EjbProxyFactory.getInstance(),EjbProxyFactory.getInstance(new Properties()));
    assertNotSame(remote,EjbProxyFactory.getInstance());
  }
  
  @Test
  public void getProxyGivesTheCachedRemoteHome() throws Exception {
    EjbProxyFactory factory=EjbProxyFactory.getInstance(server.remoteEnv());
    EJBHome home=factory.getProxy(AppServer.REMOTE_HOME);
    assertEquals("Hello, remote!",((SampleHome)home).greet("remote"));
    // A second lookup of the same name must give the identical object, so getProxy caches the
    // home.
    assertSame(home,factory.getProxy(AppServer.REMOTE_HOME));
  }
  
  @Test
  public void getLocalProxyGivesTheCachedLocalHome() throws Exception {
    EJBLocalHome home=EjbProxyFactory.getInstance().getLocalProxy(AppServer.LOCAL_HOME);
    assertEquals("Hello, local!",((SampleLocalHome)home).greet("local"));
    assertSame(home,EjbProxyFactory.getInstance().getLocalProxy(AppServer.LOCAL_HOME));
  }
  
  @Test
  public void dynamicProxyAnswersAfterARedeploy() throws Exception {
    server.deploy("RedeployedHome");
    SampleHome home=(SampleHome)EjbProxyFactory.getInstance(server.remoteEnv()).getDynamicProxy("RedeployedHome");
    assertEquals("Hello, before!",home.greet("before"));
    // Redeploy unexports the old home and binds a new stub under the same name, so the next call
    // succeeds only if the proxy looks the home up again.
    server.redeploy("RedeployedHome");
    assertEquals("Hello, after!",home.greet("after"));
  }
  
  @Test
  public void beanFallsBackToTheDefaultFactoryUntilPropertiesAreSet() throws Exception {
    EjbProxyFactoryBean bean=new EjbProxyFactoryBean();
    // The bean has no properties yet, so it must give the same cached local home as the default
    // factory.
    assertSame(EjbProxyFactory.getInstance().getLocalProxy(AppServer.LOCAL_HOME),bean.getLocalProxy(AppServer.LOCAL_HOME));
    bean.setProperties(server.remoteEnv());
    assertSame(EjbProxyFactory.getInstance(server.remoteEnv()).getProxy(AppServer.REMOTE_HOME),bean.getProxy(AppServer.REMOTE_HOME));
  }
  
  @Test(expected=NoSuchObjectException.class)
  public void dynamicProxyRetriesOnceOnly() throws Exception {
    server.deploy("UndeployedHome");
    SampleHome home=(SampleHome)EjbProxyFactory.getInstance().getDynamicProxy("UndeployedHome");
    // The stale stub stays bound, so looking the name up again gives a dead stub, and the
    // NoSuchObjectException must reach the caller.
    server.undeploy("UndeployedHome");
    home.greet("nobody");
  }
  
  @Test
  public void applicationExceptionReachesTheCallerWithoutRetry() throws Exception {
    server.deploy("FailingHome");
    SampleHome home=(SampleHome)EjbProxyFactory.getInstance().getDynamicProxy("FailingHome");
    try {
      // The empty name makes SampleLocalHome throw CreateException; calls staying at 1 shows there
      // was no second attempt.
      home.greet("");
      fail("no CreateException");
    } catch (CreateException e) {
      assertEquals(1,((SampleHomeBean)server.homes.get("FailingHome")).calls);
    }
  }
  
  @Test
  public void unknownNameGivesNamingException() throws Exception {
    try {
      // An unbound name must give a NamingException both through the registry environment and
      // through the default context.
      EjbProxyFactory.getInstance(server.remoteEnv()).getProxy("NoSuchHome");
      fail("getProxy found NoSuchHome");
    } catch (NamingException e) {
    }
    try {
      EjbProxyFactory.getInstance().getDynamicProxy("NoSuchHome");
      fail("getDynamicProxy found NoSuchHome");
    } catch (NamingException e) {
    }
  }
  
}
