/*
 * A JAXB bean: element item in urn:test, with name and count as attributes.
 */
package oracle.portlet.utils.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "item", namespace = "urn:test")
public class Item
{
  @XmlAttribute
  public String name;

  @XmlAttribute
  public int count;
}
