/*
 * Checks BeanUtils' text dump of objects through their getters, its detection of circular
 * references and its reference visitor, and DomUtils' indented dump of a DOM tree. Link is a small
 * bean whose mNext field the tests can point backwards to form a cycle.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * BeanUtils and DomUtils.
 */
public class DumpTest
{
  /**
   * Each Link gets its own counts list, equal to every other Link's, and mNext stays non-final so
   * a test can close a cycle.
   */
  public static class Link
  {
    private final String mName;
    private Link mNext;
    private final List<Integer> mCounts = Arrays.asList(1, 2);

    Link(String name, Link next)
    {
      mName = name;
      mNext = next;
    }

    public String getName()
    {
      return mName;
    }

    public Link getNext()
    {
      return mNext;
    }

    public List<Integer> getCounts()
    {
      return mCounts;
    }
  }

  @Test
  public void beanToStringShowsGetterValues()
  {
    String s = BeanUtils.beanToString(new Link("a", null));
    assertTrue(s, s.startsWith(Link.class.getName() + " {0}"));
    assertTrue(s, s.contains("  [Name] \"a\"\n"));
    assertTrue(s, s.contains("  [Next] (null)\n"));
    // A collection shows its size in braces, then each element under its index, indented two more
    // spaces.
    assertTrue(s, s.contains("  [Counts] collection {1}\n    [0] 1\n    [1] 2\n"));
  }

  @Test
  public void equalButDistinctObjectsAreNoRepeat()
  {
    // The two Links hold equal but separate counts lists; neither may show as (repeat), so repeats
    // are found by identity.
    String s = BeanUtils.beanToString(new Link("a", new Link("b", null)));
    assertFalse(s, s.contains("(repeat)"));
  }

  @Test
  public void platformObjectsAreDumped()
  {
    String s = BeanUtils.beanToString(new Date(0));
    // Date exposes getTime(), so the epoch dumps as [Time] 0.
    assertTrue(s, s.contains("  [Time] 0\n"));
    assertFalse(BeanUtils.hasCircularRefs(new Date(0)));
  }

  @Test
  public void circularRefsAndVisitor()
  {
    Link last = new Link("last", null);
    Link first = new Link("first", new Link("middle", last));
    assertFalse(BeanUtils.hasCircularRefs(first));
    // This closes first, middle, last back to first, making a cycle.
    last.mNext = first;
    assertTrue(BeanUtils.hasCircularRefs(first));

    StringWriter sw = new StringWriter();
    // Returning false for the middle Link stops the walk there, so middle and last, reached only
    // through it, are not printed. The output names fields such as mNext, not getter names.
    BeanUtils.visitRefs(new PrintWriter(sw), first, new BeanUtils.Visitor() {
      public boolean visit(BeanUtils.VisitorContext context)
      {
        return !"middle".equals(((Link)context.getObject()).mName);
      }
    });
    String s = sw.toString();
    assertTrue(s, s.contains("\"first\""));
    assertTrue(s, s.contains("[mNext] " + Link.class.getName()));
    assertFalse(s, s.contains("\"middle\""));
    assertFalse(s, s.contains("\"last\""));
  }

  @Test
  public void nodeToStringShowsNodesValuesAndAttributes() throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream("<r a=\"1\"><c>t</c></r>".getBytes("UTF-8")));
    // Each node prints as name = value, with element values null, and attributes and children are
    // indented two spaces per level.
    assertEquals("node: r = null\n  attribute: a = 1\n  node: c = null\n    node: #text = t\n",
                 DomUtils.nodeToString(doc.getDocumentElement()));
  }
}
