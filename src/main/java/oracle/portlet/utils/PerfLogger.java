/*
 * Records performance timings and the current request URL through timer and state-tracker classes
 * that are looked up by reflection on the context class loader. The static initializer resolves
 * their methods once, and if any lookup fails, logging stays disabled. begin and end share a
 * per-name timer cache, with the timer name itself serving as the token. setUrl updates one shared
 * state tracker.
 */
package oracle.portlet.utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * PerfLogger class. Performance logging through the ADF perf Timer and StateTracker
 * classes, which are looked up reflectively.
 */
public class PerfLogger {
  private static final String GROUP = "/oracle/portlet/server/wsrp";
  private static final String DESCRIPTION = "oracle portlet server wsrp performance logging stats";
  private static final Object [] NO_PARAMS = new Object[0];
  private static final boolean DEBUG = false;
  /**
   * Maps each timer name to its reflectively created timer object, and is read and written only
   * while holding sTimersLock.
   */
  private static final Map sTimers = new HashMap();
  private static Object sUrlStateTracker;
  private static final Object sTimersLock = new Object();
  private static Method sCreateTimerMethod = null;
  private static Method sCreateStateTrackerMethod = null;
  private static Method sStartMethod = null;
  private static Method sStopMethod = null;
  private static Method sUpdateMethod = null;
  /**
   * Becomes true only after every class, method and field lookup and the URL tracker creation have
   * succeeded in init.
   */
  private static boolean sEnabled = false;
  
  static {
    init();  
  }

  public static boolean isEnabled() {
  	return sEnabled;
  }
  
  /** start perf logging.
   * @param name timer name
   * @return token to pass to end
   */
  public static Object begin(String name) {
    if (!sEnabled) error("not enabled");
    if (name == null) error("name null");
    Object timer = getTimer(name);
    if (timer == null) error("timer null");
    try {
      sStartMethod.invoke(timer, NO_PARAMS);
    } catch (Exception e) {
    	caught(e);
    }
    // The name is returned as the token, so end resolves the same cached timer through getTimer.
    return name;
  }

  /** end perf logging.
   * @param token token as returned by begin
   */
  public static void end(Object token) {
    if (!sEnabled) error("not enabled");
    if (token == null) error("token null");
    // The token must be the String returned by begin, because it is cast back to a name to find
    // the cached timer.
    Object timer = getTimer((String) token);
    if (timer == null) error("timer null");
    try {
      sStopMethod.invoke(timer, NO_PARAMS);
    } catch (Exception e) {
    	caught(e);
    }
  }

  public static void setUrl(String url) {
    if (!sEnabled) error("not enabled");
    if (url == null) error("url null");
    try {
      // update declares a single Object parameter, so the URL is passed as that sole argument.
      sUpdateMethod.invoke(sUrlStateTracker, url);
    } catch (Exception e) {
    	caught(e);
    }
  }  

  private static void init() {
  	try {
      // The context class loader is used, so the lookup succeeds only if that loader can see these
      // classes.
      Class timerClass = Thread.currentThread().getContextClassLoader().loadClass("oracle.adf.share.perf.Timer");
      Class stateTrackerClass = Thread.currentThread().getContextClassLoader().
        loadClass("oracle.adf.share.perf.StateTracker");
      sCreateTimerMethod = timerClass.getMethod("createTimer", new Class[]{Level.class, String.class, 
        String.class, String.class});
      sCreateStateTrackerMethod = stateTrackerClass.getMethod("createStateTracker", new Class[]{Level.class, 
        String.class, String.class, String.class, Byte.TYPE, String.class, String.class});
      sStartMethod = timerClass.getMethod("start");
      sStopMethod = timerClass.getMethod("stop");
      sUpdateMethod = stateTrackerClass.getMethod("update", new Class[]{Object.class});
      // The static OBJECT field is read with a null receiver, and its byte value tells
      // createStateTracker the kind of value being tracked.
      byte objectValueType = ((Byte) stateTrackerClass.getField("OBJECT").get(null)).byteValue(); 
      sUrlStateTracker = sCreateStateTrackerMethod.invoke(null, 
      		new Object[]{Level.INFO, GROUP, "url",
                 					"url", Byte.valueOf(objectValueType), "", "Current request URL for performance logging"});
      sEnabled = true;
    } catch (Exception e) {
    	// class not found, no perf logger
    }
  }
  
  private static Object getTimer(String name) {
    synchronized (sTimersLock) {
      Object t = sTimers.get(name);
      if (t == null) {
        try {
          // createTimer is a static factory and is invoked with a null receiver.
          t = sCreateTimerMethod.invoke(null, new Object[]{Level.SEVERE, GROUP, name, DESCRIPTION});
        } catch (Exception e) {
        	caught(e);
        }          
        // A null result from a failed creation is stored as well, and since get returns null for
        // it, the next call for that name tries creating the timer again.
        sTimers.put(name, t);
      }
      return t;
    } 
  }
  
  /**
   * Reports only by printing to standard output and does not throw.
   */
  private static void error(String s) {
    System.out.println("oracle.portlet.utils.PerfLogger error: " + s);
  }
  
  private static void caught(Throwable t) {
    System.out.println("oracle.portlet.utils.PerfLogger caught: ");
    t.printStackTrace(System.out);
  }
}
