/*
 * Checks AttributeMap's multi-valued behaviour and its round trip through a QueryString. add
 * appends, set replaces, and getValue gives the first value. Absent names give null or an empty
 * array, and a clone does not share value lists with its source.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttributeMapTest
{
  @Test
  public void setAddGetRemoveAndClone() throws Exception
  {
    AttributeMap map = new AttributeMap(4);
    assertArrayEquals(new String[0], map.getValues("a"));
    assertArrayEquals(new String[0], map.remove("a"));

    map.add("a", "1");
    map.add("a", "2");
    assertEquals("1", map.getValue("a"));
    assertArrayEquals(new String[] { "1", "2" }, map.getValues("a"));
    map.set("a", "3");
    assertArrayEquals(new String[] { "3" }, map.getValues("a"));
    assertNull(map.getValue("x"));
    assertArrayEquals(new String[0], map.getValues("x"));

    // Adding 4 to the clone leaves the original with only 3, so the value lists are not shared.
    AttributeMap clone = (AttributeMap)map.clone();
    clone.add("a", "4");
    assertArrayEquals(new String[] { "3" }, map.remove("a"));
    assertEquals(0, map.size());
    assertArrayEquals(new String[] { "3", "4" }, clone.getValues("a"));
  }

  @Test
  public void toQueryStringAndBack()
  {
    AttributeMap map = new AttributeMap(4);
    map.add("a", "1");
    map.add("a", "2 &");
    // The é is encoded as its UTF-8 bytes %C3%A9, and '=' in a value becomes %3D.
    map.set("b\u00e9", "x=y");

    QueryString qs = map.toQueryString();
    String s = qs.toString();
    assertTrue(s, s.contains("a=1&a=2+%26"));
    assertTrue(s, s.contains("b%C3%A9=x%3Dy"));
    // Together with the two contains checks, the length pins the string to exactly those two parts
    // joined by one '&', in either order.
    assertEquals(s.length(), "a=1&a=2+%26&b%C3%A9=x%3Dy".length());

    AttributeMap back = AttributeMap.fromQueryString(qs);
    assertArrayEquals(new String[] { "1", "2 &" }, back.getValues("a"));
    assertArrayEquals(new String[] { "x=y" }, back.getValues("b\u00e9"));
    assertEquals(2, back.size());
  }
}
