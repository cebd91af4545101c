/*
 * Checks that a tracked ManagedThreadLocal counts its live values in a global count and refuses to
 * replace one value with a different one. Also checks that MutexManager hands out one mutex per
 * equal name.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * ManagedThreadLocal and MutexManager.
 */
public class ConcurrencyTest
{
  @Test
  public void trackedThreadLocalCountsAndGuardsValues()
  {
    // Tracking is a static switch shared by every instance; the finally block turns it off again
    // so other tests are unaffected.
    ManagedThreadLocal.sTrackingEnabled = true;
    try {
      ManagedThreadLocal<String> local = new ManagedThreadLocal<String>();
      long before = ManagedThreadLocal.getNumValues();
      local.set("a");
      // Setting the same value again is not counted twice, and setting null releases it, after
      // which a different value is allowed.
      local.set("a");
      assertEquals(before + 1, ManagedThreadLocal.getNumValues());
      try {
        local.set("b");
        fail();
      } catch (IllegalStateException e) {
      }
      assertEquals("a", local.get());
      local.set(null);
      assertEquals(before, ManagedThreadLocal.getNumValues());
      local.set("b");
      assertEquals("b", local.get());
    } finally {
      ManagedThreadLocal.sTrackingEnabled = false;
    }
  }

  @Test
  public void mutexesByName()
  {
    MutexManager manager = new MutexManager();
    MutexManager.Mutex a = manager.getMutex("a");
    // A distinct but equal String yields the same mutex, so names are matched by equals, not
    // identity.
    assertSame(a, manager.getMutex(new String("a")));
    assertNotEquals(a, manager.getMutex("b"));
    try {
      manager.getMutex(null);
      fail();
    } catch (NullPointerException e) {
    }
  }
}
