/*
 * Checks SoapJaxbTranslationUtils. A JAXB bean converts to a standalone SOAP element named by its
 * root annotation and back, and null converts to null both ways. An element that no class in the
 * package matches gives an error naming the package and the node. getFaultString reads the fault
 * string through an exception's getFault() method.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;

import oracle.portlet.utils.jaxb.Item;

import org.junit.Test;

public class SoapJaxbTranslationUtilsTest
{
  /**
   * The JAXB package is passed by name: the one holding Item.
   */
  private static final String PACKAGE = Item.class.getPackage().getName();

  /**
   * An exception with a getFault() that returns a DetailEntry, the shape that getFaultString looks
   * up by reflection.
   */
  public static class FaultException extends Exception
  {
    private final DetailEntry mFault;

    FaultException(DetailEntry fault)
    {
      super("fault exception");
      mFault = fault;
    }

    public DetailEntry getFault()
    {
      return mFault;
    }
  }

  @Test
  public void jaxbToSoapAndBack()
  {
    Item item = new Item();
    item.name = "n";
    item.count = 3;
    SOAPElement element = SoapJaxbTranslationUtils.jaxbToSoap(item, PACKAGE);
    assertEquals("item", element.getLocalName());
    assertEquals("urn:test", element.getNamespaceURI());
    // The element is standalone, with no parent.
    assertNull(element.getParentElement());

    Item back = (Item)SoapJaxbTranslationUtils.soapToJaxb(element, PACKAGE);
    assertEquals("n", back.name);
    assertEquals(3, back.count);

    assertNull(SoapJaxbTranslationUtils.jaxbToSoap(null, PACKAGE));
    assertNull(SoapJaxbTranslationUtils.soapToJaxb(null, PACKAGE));
  }

  @Test
  public void soapToJaxbOfForeignElementNamesPackage() throws Exception
  {
    // An element in urn:other with prefix x matches no class in the package.
    SOAPElement other = SOAPFactory.newInstance().createElement("other", "x", "urn:other");
    try {
      SoapJaxbTranslationUtils.soapToJaxb(other, PACKAGE);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("JAXB package '" + PACKAGE + "'"));
      // The node is shown with its prefix, x:other.
      assertTrue(e.getMessage(), e.getMessage().contains("node: x:other"));
    }
  }

  @Test
  public void faultString() throws Exception
  {
    SOAPFault fault = MessageFactory.newInstance().createMessage().getSOAPBody().addFault();
    fault.setFaultString("boom");
    // Only the detail entry is passed in, so the fault string boom has to be reached from that
    // entry.
    DetailEntry entry = fault.addDetail().addDetailEntry(new QName("urn:test", "entry"));
    assertEquals("boom", SoapJaxbTranslationUtils.getFaultString(new FaultException(entry)));

    FaultException noFault = new FaultException(null);
    // With a null fault the result falls back to the exception's toString().
    assertEquals(noFault.toString(), SoapJaxbTranslationUtils.getFaultString(noFault));
    try {
      SoapJaxbTranslationUtils.getFaultString(new Exception());
      fail();
    } catch (RuntimeException e) {
      // A plain Exception has no getFault(); the NoSuchMethodException comes back as the cause of
      // a RuntimeException.
      assertTrue(e.getCause() instanceof NoSuchMethodException);
    }
  }
}
