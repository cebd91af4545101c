/*
 * Stand-in for Oracle ADF's oracle.adf.share.logging.ADFLogger, which no
 * public registry serves. Only the members BasePortletLogger calls, built on
 * java.util.logging: message keys are looked up in the logger's resource
 * bundle and the parameters formatted into them, as java.util.logging does.
 */
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ADFLogger
{
  private final Logger mLogger;

  private ADFLogger(Logger logger)
  {
    mLogger = logger;
  }

  public static ADFLogger createADFLogger(String name, String resourceBundleName)
  {
    return new ADFLogger(Logger.getLogger(name, resourceBundleName));
  }

  public boolean isInfo()
  {
    return mLogger.isLoggable(Level.INFO);
  }

  public boolean isFine()
  {
    return mLogger.isLoggable(Level.FINE);
  }

  public boolean isFiner()
  {
    return mLogger.isLoggable(Level.FINER);
  }

  public boolean isFinest()
  {
    return mLogger.isLoggable(Level.FINEST);
  }

  public void logp(Level level, String sourceClass, String sourceMethod,
                   String msgKey, Object[] params)
  {
    mLogger.logp(level, sourceClass, sourceMethod, msgKey, params);
  }

  public void logp(Level level, String sourceClass, String sourceMethod,
                   String msgKey, Object[] params, Throwable t)
  {
    if (!mLogger.isLoggable(level))
      return;
    LogRecord record = new LogRecord(level, msgKey);
    record.setLoggerName(mLogger.getName());
    record.setSourceClassName(sourceClass);
    record.setSourceMethodName(sourceMethod);
    record.setParameters(params);
    record.setThrown(t);
    record.setResourceBundle(mLogger.getResourceBundle());
    record.setResourceBundleName(mLogger.getResourceBundleName());
    mLogger.log(record);
  }

  public void logp(Level level, String sourceClass, String sourceMethod,
                   String msg, Throwable t)
  {
    mLogger.logp(level, sourceClass, sourceMethod, msg, t);
  }

  public void fine(String sourceClass, String sourceMethod, String msg)
  {
    mLogger.logp(Level.FINE, sourceClass, sourceMethod, msg);
  }

  public void finer(String sourceClass, String sourceMethod, String msg)
  {
    mLogger.logp(Level.FINER, sourceClass, sourceMethod, msg);
  }

  public void finest(String sourceClass, String sourceMethod, String msg)
  {
    mLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg);
  }
}
