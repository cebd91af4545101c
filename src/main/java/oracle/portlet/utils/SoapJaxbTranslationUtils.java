package oracle.portlet.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.Validator;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;

import org.w3c.dom.Document;

/** 
 * Helper class for translating between SOAP elements and JAXB beans.
 * <p>
 * Marshalling to SOAP goes through a DOM document which is added to the body
 * of a new SOAP message.
 */
public class SoapJaxbTranslationUtils {
  private final static String CLASS_NAME =  SoapJaxbTranslationUtils.class.getName();

  /**
   * Translate SOAP element to JAXB bean.
   * @param pElement element to translate
   * @param pJaxbPackage JAXB package name
   * @return Object unmarshalled,
   *         may be null to indicate to the caller that there was no data to transform
   */
  @SuppressWarnings("all")
  public static Object soapToJaxb(SOAPElement pElement, String pJaxbPackage) {
    final String METHOD_NAME = "soapToJaxb";
    try {
      if (pElement == null)
        return null;
      else {
        // make sure we fully qualify elements.
        Iterator<String> iter = pElement.getVisibleNamespacePrefixes();        
        // Declares every visible prefix on the element itself so names still resolve when it is
        // unmarshalled outside its parent.
        while (iter.hasNext()) {
          String prefix = iter.next();
          pElement.addNamespaceDeclaration(prefix, pElement.getNamespaceURI(prefix));
        }
        JAXBContext context = getJAXBContext(pJaxbPackage);
        return context.createUnmarshaller().unmarshal(pElement);
      }
    } catch (Exception t) {
      String message = "Error converting the following SOAP element to JAXB package '" +
        pJaxbPackage + "':\n" + DomUtils.nodeToString(pElement);
      throw new RuntimeException(message, t);
    }
  }

  /**
   * Translate JAXB bean to SOAP element.
   * @param pBean bean to translate
   * @param pJaxbPackage JAXB package name
   * @return new SOAP element,
   *         may be null to indicate to the caller that there was no data to transform
   */
  public static SOAPElement jaxbToSoap(Object pBean, String pJaxbPackage) {
    final String METHOD_NAME = "jaxbToSoap";
    JAXBContext context = null;
    try {
      if (pBean == null)
        return null;
      else {
        // Marshal data to a new DOM and add it to the body of a new SOAP message
        context = getJAXBContext(pJaxbPackage);        
        Document doc = getDocumentBuilder().newDocument();
        context.createMarshaller().marshal(pBean, doc);
        SOAPMessage message = MESSAGE_FACTORY.createMessage();
        SOAPBody body = message.getSOAPBody();
        // addDocument places the DOM root in the body; detaching leaves the returned element
        // without a parent body.
        SOAPElement element = body.addDocument(doc);
        // detach the element from the body
        element.detachNode();
        return element;
      }
    } catch (Error e) {
      throw new Error(message(context, pBean, pJaxbPackage, e), e);
    } catch (Throwable t) {
      throw new RuntimeException(message(context, pBean, pJaxbPackage, t), t);
    }
  }

  private static String message(JAXBContext pContext, Object pBean, String pJaxbPackage, Throwable t) {
    String message = "Error converting the following bean from JAXB package '" + pJaxbPackage + "' to SOAP:\n" +
      BeanUtils.beanToString(pBean);
    // Validation runs only if a context was obtained and a bean exists. Its own failures are
    // ignored so they do not hide the original exception.
    if (pContext != null && pBean != null) {
      StringWriter sw = new StringWriter();
      try {
        validate(pContext, pBean, new PrintWriter(sw));
      } catch (Exception e) {
	    }
      message += "\nValidation output:\n" + sw.toString();
    }
    return message;
  }

  private static void validate(JAXBContext pContext, Object pBean, PrintWriter pOut) throws JAXBException {
    Validator validator = pContext.createValidator();
    ValidationEventCollector handler = new ValidationEventCollector();
    validator.setEventHandler(handler);
    // Collected events are printed even when validate() throws.
    try {
      validator.validate(pBean);
    } finally {
      // get all validation events
      ValidationEvent[] events = handler.getEvents();
      for (int i = 0; i < events.length ; i++) {
        ValidationEvent e = events[i];
        pOut.println("ValidationEvent:");
        pOut.println("  message = " + e.getMessage());
        Throwable t = e.getLinkedException();
        if (t != null) {
          pOut.println("  stack trace:");
          t.printStackTrace(pOut);
        }
        ValidationEventLocator l = e.getLocator();
        if (l != null) {
          pOut.println("  column = " + l.getColumnNumber());
          pOut.println("  line   = " + l.getLineNumber());
          pOut.println("  node   = " + l.getNode());
          pOut.println("  object = " + BeanUtils.beanToString(l.getObject()));
        }
      }
    }
  }

  /**
   * Expects getFault() to return a DetailEntry inside Detail inside SOAPFault. A null result or
   * another structure falls back to toString(); any other failure is wrapped.
   */
  public static String getFaultString(Object originalException) {
    String faultString = null;
    try {
      Method getFaultMethod = originalException.getClass().getMethod("getFault");
      DetailEntry detailEntry = (DetailEntry) getFaultMethod.invoke(originalException , null);
      Detail detail = (Detail) detailEntry.getParentNode();
      SOAPFault fault = (SOAPFault) detail.getParentNode();
      faultString = fault.getFaultString();
      
      
    } catch (NullPointerException npe) {
        // getFault returned null,
        // so we just tostring the original exception
         faultString = originalException.toString();
     
    } catch (ClassCastException cce) {
       // the fault structure is not the expected one,
       // so we just tostring the original exception
        faultString = originalException.toString();
    
    } catch (Throwable t) {
        // most probably getFault method not found on the exception;
        // in any case, not expected.
        throw new RuntimeException(t);
    }
    return faultString;
  }  

  /**
   * Two threads may build a context for the same package at once; putIfAbsent keeps the first, but
   * each thread returns its own.
   */
  private static JAXBContext getJAXBContext(String pJaxbPackage) throws JAXBException {
    JAXBContext jContext = JAXB_CONTEXTS.get(pJaxbPackage);
    if (jContext == null) {
      jContext = JAXBContext.newInstance(pJaxbPackage);
      JAXB_CONTEXTS.putIfAbsent(pJaxbPackage, jContext);
    }
    return jContext;
  }

  private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    // One builder per thread, because a JAXP DocumentBuilder is not thread-safe.
    DocumentBuilder builder = DOCUMENT_BUILDER.get();
    if (builder == null) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      builder = factory.newDocumentBuilder();
      DOCUMENT_BUILDER.set(builder);
    }
    return builder;
  }

  private static final ConcurrentHashMap<String, JAXBContext> JAXB_CONTEXTS = new ConcurrentHashMap<String, JAXBContext>();

  private static final ThreadLocal<DocumentBuilder> DOCUMENT_BUILDER = new ThreadLocal<DocumentBuilder>();
  private static final MessageFactory MESSAGE_FACTORY = new MessageFactoryImpl();
}
