/*
 * Stand-in for Oracle ADF's performance state tracker
 * oracle.adf.share.perf.StateTracker, which no public registry serves. Only
 * the members PerfLogger looks up: it keeps the last value updated and reports
 * it through java.util.logging (logger "oracle.adf.share.perf").
 */
package oracle.adf.share.perf;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StateTracker
{
  /** Value type of a tracker whose values are objects. */
  public static final byte OBJECT = 0;

  private static final Logger LOGGER = Logger.getLogger(StateTracker.class.getPackage().getName());

  private final Level mLevel;
  private final String mGroup;
  private final String mName;
  private Object mValue;

  private StateTracker(Level level, String group, String name)
  {
    mLevel = level;
    mGroup = group;
    mName = name;
  }

  public static StateTracker createStateTracker(Level level, String group, String name,
                                                String displayName, byte valueType,
                                                String unit, String description)
  {
    return new StateTracker(level, group, name);
  }

  public synchronized void update(Object value)
  {
    mValue = value;
    LOGGER.logp(mLevel, StateTracker.class.getName(), "update",
                mGroup + " " + mName + ": " + mValue);
  }
}
