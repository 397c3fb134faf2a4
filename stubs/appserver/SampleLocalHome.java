package appserver;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Stand-in, not part of the library: the local home of the sample bean,
 * which also holds the bean's logic for the remote home.
 */
public class SampleLocalHome implements EJBLocalHome {
  
  public String greet(String name) throws CreateException {
    if (name==null || name.isEmpty()) throw new CreateException("empty name");
    return "Hello, "+name+"!";
  }
  
  public void remove(Object primaryKey) {
    throw new UnsupportedOperationException("the stand-in has no entities");
  }
  
}
