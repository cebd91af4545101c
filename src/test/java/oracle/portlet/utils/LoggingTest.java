/*
 * Checks BasePortletLogger through a Handler that captures records. Subclasses supply a default
 * name, a valid prefix and a bundle, and messages are looked up by key in that bundle and
 * formatted with their parameters. Records below the logger's level are dropped. Also checks that
 * PerfLogger times a block and reports a URL.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.Test;

/**
 * BasePortletLogger and PerfLogger, seen through a java.util.logging Handler.
 */
public class LoggingTest
{
  /**
   * The hooks give the default name, the prefix other names must start with, and the bundle that
   * message keys are looked up in.
   */
  private static class TestLogger extends BasePortletLogger
  {
    TestLogger(String name)
    {
      super(name);
    }

    protected String getDefaultLoggerName()
    {
      return "oracle.portlet.test";
    }

    protected String getValidPrefix()
    {
      return "oracle.portlet.test.";
    }

    protected String getResourceBundleName()
    {
      return "oracle.portlet.utils.TestMessages";
    }
  }

  /**
   * The test bundle formats this key with its two parameters to Hello World, 2 times.
   */
  private static final PortletMessage GREETING = new PortletMessage() {
    public String toString(Locale locale)
    {
      return toString();
    }

    public String getKey()
    {
      return "greeting";
    }

    public Object[] getParams()
    {
      return new Object[] { "World", 2 };
    }
  };

  private static class Records extends Handler
  {
    final List<LogRecord> mRecords = new ArrayList<LogRecord>();
    // java.util.logging holds loggers weakly: keep this one, with its handler
    final Logger mLogger;

    Records(String loggerName)
    {
      mLogger = Logger.getLogger(loggerName);
      // Turning off parent handlers keeps the records from also reaching the root console handler.
      mLogger.setUseParentHandlers(false);
      mLogger.addHandler(this);
    }

    public void publish(LogRecord record)
    {
      mRecords.add(record);
    }

    public void flush()
    {
    }

    public void close()
    {
    }

    String message(int i)
    {
      // formatMessage looks the key up in the record's bundle and fills in the parameters, giving
      // the text a reader would see.
      return new SimpleFormatter().formatMessage(mRecords.get(i));
    }
  }

  @Test
  public void loggerNameMustHaveValidPrefix()
  {
    // A name equal to the prefix without its trailing dot is accepted, as is any name under the
    // prefix.
    new TestLogger("oracle.portlet.test");
    new TestLogger("oracle.portlet.test.sub");
    try {
      new TestLogger("oracle.portlet.other");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("name oracle.portlet.other does not start with oracle.portlet.test.", e.getMessage());
    }
  }

  @Test
  public void messagesAreFormattedFromTheBundle()
  {
    TestLogger logger = new TestLogger("oracle.portlet.test.messages");
    // Records must attach to the same name the logger uses; java.util.logging keeps one Logger per
    // name, so both reach the same instance.
    Records records = new Records("oracle.portlet.test.messages");
    Throwable t = new Exception();
    logger.info("C", "m", GREETING);
    logger.severe("C", "m", GREETING, t);
    // FINE is below the default INFO level, so only two records arrive.
    logger.fine("C", "m", GREETING);

    assertEquals(2, records.mRecords.size());
    assertEquals(Level.INFO, records.mRecords.get(0).getLevel());
    assertEquals("Hello World, 2 times", records.message(0));
    assertNull(records.mRecords.get(0).getThrown());
    assertEquals("Hello World, 2 times", records.message(1));
    assertSame(t, records.mRecords.get(1).getThrown());
    // The source method passed in is kept on the record rather than inferred from the stack.
    assertEquals("m", records.mRecords.get(1).getSourceMethodName());
  }

  @Test
  public void perfLoggerTimesAndTracksUrl()
  {
    // Captures what PerfLogger reports through the package logger of Timer and StateTracker.
    Records records = new Records("oracle.adf.share.perf");
    assertTrue(PerfLogger.isEnabled());
    // end takes what begin returned; the pair logs one record with the elapsed time in
    // microseconds.
    PerfLogger.end(PerfLogger.begin("render"));
    // setUrl logs the URL as a second record.
    PerfLogger.setUrl("http://localhost/p");

    assertEquals(2, records.mRecords.size());
    assertTrue(records.message(0), records.message(0).matches(".* render: \\d+ microseconds"));
    assertTrue(records.message(1), records.message(1).endsWith(" url: http://localhost/p"));
  }
}
