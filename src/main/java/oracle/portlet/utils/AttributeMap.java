package oracle.portlet.utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is a map that maps a key (a string) to a list of values (strings).
 * Under most cases it could be thought of as a map of string to string (where
 * getValue() and set() are used exclusively); add() allows repeated values for
 * the same key.
 */
public class AttributeMap implements Serializable, Cloneable
{
  private static final long serialVersionUID = 2752381561537537119L;
  private static final String[] EMPTY_STRING_ARRAY = new String[0];
  /**
   * Created on the first write by initMap, and null means empty, so every reader checks for null
   * first. Every stored list holds at least one value.
   */
  protected Map<String, List<String>> mAttributes;
  private final int mInitialCapacity;

  /**
   * Constructor.
   * 
   * @param initialCapacity
   *          the initial capacity of the underlying map.
   */
  public AttributeMap(int initialCapacity)
  {
    // No map is allocated here, so an instance that is never written holds no HashMap.
    mInitialCapacity = initialCapacity;
  }

  public Iterator<String> getNames()
  {
    if (null == mAttributes)
      return Collections.EMPTY_SET.iterator();
    return mAttributes.keySet().iterator();
  }

  public Enumeration<String> getNamesEnumeration()
  {
    if (null == mAttributes)
      return Collections.enumeration(Collections.EMPTY_LIST);
    return Collections.enumeration(mAttributes.keySet());
  }

  public String getValue(String name)
  {
    if (null != mAttributes) {
      List<String> attributes = mAttributes.get(name);
      // Index 0 is safe because set and add never leave an empty list. When several values were
      // added, this returns the first one.
      return (null == attributes) ? null : attributes.get(0);
    }
    return null;
  }

  public String[] getValues(String name)
  {
    if (null != mAttributes) {
      List<String> attributes = mAttributes.get(name);
      return (null == attributes) ? EMPTY_STRING_ARRAY : attributes
              .toArray(new String[attributes.size()]);
    }
    return EMPTY_STRING_ARRAY;
  }

  public void set(String name, String value)
  {
    initMap();
    List<String> values = mAttributes.get(name);
    if (null == values) {
      values = new LinkedList<String>();
      mAttributes.put(name, values);
    } else {
      // The list is reused and keeps its key's entry. After set only the new value remains, even
      // if add had stored several.
      values.clear();
    }
    values.add(value);
  }

  public void add(String name, String value)
  {
    initMap();
    List<String> values = mAttributes.get(name);
    if (null == values) {
      values = new LinkedList<String>();
      mAttributes.put(name, values);
    }
    values.add(value);
  }

  /**
   * Removes an attribute (if it is found in this map).
   * 
   * @param name
   *          name of the attribute.
   * @return the values for that attribute, may be zero, one or more.
   */
  public String[] remove(String name)
  {
    if (null != mAttributes) {
      List<String> removed = mAttributes.remove(name);
      return (null == removed) ? EMPTY_STRING_ARRAY : removed
              .toArray(new String[removed.size()]);
    }
    return EMPTY_STRING_ARRAY;
  }

  public void clear()
  {
    if (null != mAttributes) {
      mAttributes.clear();
    }
  }

  public int size()
  {
    if (null == mAttributes)
      return 0;
    return mAttributes.size();
  }

  public QueryString toQueryString()
  {
    QueryString qs = new QueryString("UTF8");

    if (null == mAttributes)
      return qs;

    // A key with several values gives one parameter per value, in the order those values were
    // added.
    for (String name : mAttributes.keySet()) {
      for (String value : mAttributes.get(name)) {
        qs.addParameter(name, value);
      }
    }
    return qs;
  }

  public static AttributeMap fromQueryString(QueryString qs)
  {
    AttributeMap map = new AttributeMap(10);
    map.addQueryStringParameters(qs);
    return map;
  }

  public void addQueryStringParameters(QueryString qs)
  {
    Enumeration names = qs.getParameterNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      Enumeration values = qs.getParameterValues(name);
      while (values.hasMoreElements()) {
        String value = (String)values.nextElement();
        add(name, value);
      }
    }
  }

  private void initMap()
  {
    if (null == mAttributes) {
      mAttributes = new HashMap<String, List<String>>(mInitialCapacity);
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    AttributeMap attrMapClone = (AttributeMap)super.clone();
    // super.clone copies the field reference, so without this the clone would share the source's
    // lists. Rebuilding through add gives the clone its own map and lists, and a map even when the
    // source had none.
    attrMapClone.mAttributes = null;
    attrMapClone.initMap();
    for (Iterator<String> i = getNames(); i.hasNext();) {
      String name = i.next();
      for (String value : getValues(name)) {
        attrMapClone.add(name, value);
      }
    }
    return attrMapClone;
  }
}
