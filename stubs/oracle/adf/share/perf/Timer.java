/*
 * Stand-in for Oracle ADF's performance timer oracle.adf.share.perf.Timer,
 * which no public registry serves. Only the members PerfLogger looks up: it
 * measures the time from start() to stop() in the calling thread and reports
 * it through java.util.logging (logger "oracle.adf.share.perf").
 */
package oracle.adf.share.perf;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Timer
{
  private static final Logger LOGGER = Logger.getLogger(Timer.class.getPackage().getName());

  private final Level mLevel;
  private final String mGroup;
  private final String mName;
  private final ThreadLocal<Long> mStart = new ThreadLocal<Long>();

  private Timer(Level level, String group, String name)
  {
    mLevel = level;
    mGroup = group;
    mName = name;
  }

  public static Timer createTimer(Level level, String group, String name, String description)
  {
    return new Timer(level, group, name);
  }

  public void start()
  {
    mStart.set(System.nanoTime());
  }

  public void stop()
  {
    long elapsed = System.nanoTime() - mStart.get();
    mStart.remove();
    LOGGER.logp(mLevel, Timer.class.getName(), "stop",
                mGroup + " " + mName + ": " + (elapsed / 1000) + " microseconds");
  }
}
