package example;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAXB bean of the example's own package.
 */
@XmlRootElement(name = "greeting", namespace = "urn:example")
public class Greeting
{
  /**
   * This is bound as an attribute, so the SOAP element carries to="World".
   */
  @XmlAttribute
  public String to;
}
