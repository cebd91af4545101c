/*
 * Wraps an ADFLogger whose name and resource bundle come from a subclass, and forwards level
 * checks and logging calls to it. Subclasses supply a default logger name, a required name prefix
 * and a bundle name, and the constructor rejects any other name before the logger is created.
 * Calls that take a PortletMessage pass its key and parameters to logp rather than preformatted
 * text. The String overloads pass the text as given.
 */
package oracle.portlet.utils;

import java.util.logging.Level;

import oracle.adf.share.logging.ADFLogger;

public abstract class BasePortletLogger
{
  private final ADFLogger mLogger;

  protected BasePortletLogger(String name)
  {
    // The constructor calls the abstract methods here, so subclass overrides run before the
    // subclass's own fields are initialised. Example: with prefix "a.b.", the names "a.b.x" and
    // the default name pass, but "c.x" throws. A null name throws NullPointerException at the
    // equals call.
    if (!(name.equals(getDefaultLoggerName())) &&
        !(name.startsWith(getValidPrefix()))) {
      throw new IllegalArgumentException("name " + name +
                                         " does not start with " +
                                         getValidPrefix());
    }
    // The logger is created only after the name check passes, so a rejected name never creates an
    // ADFLogger.
    mLogger = getADFLogger(name);
  }

  protected abstract String getDefaultLoggerName();
  protected abstract String getValidPrefix();
  protected abstract String getResourceBundleName();

  private ADFLogger getADFLogger(String name)
  {
    // The bundle name is read once, when the object is constructed, and stays bound to this
    // logger.
    return ADFLogger.createADFLogger(name, getResourceBundleName());
  }

  public boolean isInfo()
  {
    return mLogger.isInfo();
  }

  public boolean isFine()
  {
    return mLogger.isFine();
  }

  public boolean isFiner()
  {
    return mLogger.isFiner();
  }

  public boolean isFinest()
  {
    return mLogger.isFinest();
  }

  public void severe(String className, String methodName, PortletMessage msg)
  {
    // The severe, warning, info and config methods each log the message key and its parameters at
    // their own level. The Throwable overloads also attach the exception.
    mLogger.logp(Level.SEVERE, className, methodName, msg.getKey(),
                 msg.getParams());
  }

  public void severe(String className, String methodName, PortletMessage msg,
                     Throwable t)
  {
    mLogger.logp(Level.SEVERE, className, methodName, msg.getKey(),
                 msg.getParams(), t);
  }

  public void warning(String className, String methodName, PortletMessage msg)
  {
    mLogger.logp(Level.WARNING, className, methodName, msg.getKey(),
                 msg.getParams());
  }

  public void warning(String className, String methodName, PortletMessage msg,
                      Throwable t)
  {
    mLogger.logp(Level.WARNING, className, methodName, msg.getKey(),
                 msg.getParams(), t);
  }

  public void info(String className, String methodName, PortletMessage msg)
  {
    mLogger.logp(Level.INFO, className, methodName, msg.getKey(),
                 msg.getParams());
  }

  public void info(String className, String methodName, PortletMessage msg,
                   Throwable t)
  {
    mLogger.logp(Level.INFO, className, methodName, msg.getKey(),
                 msg.getParams(), t);
  }

  public void config(String className, String methodName, PortletMessage msg)
  {
    mLogger
        .logp(Level.CONFIG, className, methodName, msg.getKey(), msg.getParams());
  }

  public void fine(String className, String methodName, String s)
  {
    // The String overloads of fine, finer and finest hand the text straight to the logger. fine
    // with a Throwable goes through logp at FINE so that the exception is recorded.
    mLogger.fine(className, methodName, s);
  }

  public void fine(String className, String methodName, String s, Throwable t)
  {
    mLogger.logp(Level.FINE, className, methodName, s, t);
  }

  public void fine(String className, String methodName, PortletMessage msg)
  {
    mLogger.logp(Level.FINE, className, methodName, msg.getKey(),
                 msg.getParams());
  }

  public void finer(String className, String methodName, String s)
  {
    mLogger.finer(className, methodName, s);
  }

  public void finest(String className, String methodName, String s)
  {
    mLogger.finest(className, methodName, s);
  }
}
