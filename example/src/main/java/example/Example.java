/*
 * Runs the utility library end to end and prints each result. It builds a multi-valued
 * AttributeMap, turns it into a QueryString and back, and reads charsets from Content-Type values,
 * directly and through a pattern-to-charset mapper. It then substitutes a placeholder while
 * reading text, converts a JAXB bean to a SOAP element and back, and logs a bundle message. The
 * three nested classes supply the subclass hooks that SubstitutingReader, BasePortletLogger and
 * PortletMessage need.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.soap.SOAPElement;

import oracle.portlet.utils.AttributeMap;
import oracle.portlet.utils.BasePortletLogger;
import oracle.portlet.utils.HTTPUtils2;
import oracle.portlet.utils.MimeTypeCharsetMapper;
import oracle.portlet.utils.PatternFinder;
import oracle.portlet.utils.PortletMessage;
import oracle.portlet.utils.QueryString;
import oracle.portlet.utils.SoapJaxbTranslationUtils;
import oracle.portlet.utils.SubstitutingReader;

/**
 * Uses the library as a caller would, printing what each step returns.
 */
public class Example
{
  /** Replaces the placeholder @NAME@ in the text read through it. */
  static class NameReader extends SubstitutingReader
  {
    NameReader(String text)
    {
      // Each occurrence of the single pattern in the text read is handed to substitute and
      // replaced by what it returns.
      super(new StringReader(text), PatternFinder.getInstance("@NAME@"));
    }

    public String substitute(String pPhrase)
    {
      return "World";
    }
  }

  /** A logger whose messages come from the example's own bundle. */
  static class ExampleLogger extends BasePortletLogger
  {
    ExampleLogger()
    {
      // The name equals getValidPrefix() without its dot, which LoggingTest shows is accepted; a
      // name outside the prefix would throw IllegalArgumentException.
      super("example");
    }

    protected String getDefaultLoggerName()
    {
      return "example";
    }

    protected String getValidPrefix()
    {
      return "example.";
    }

    protected String getResourceBundleName()
    {
      return "example.ExampleMessages";
    }
  }

  /** The message "hello" of the example's bundle. */
  static class HelloMessage implements PortletMessage
  {
    public String toString(Locale locale)
    {
      // This is Object's toString(), so the locale plays no part; the logged text comes from the
      // bundle entry for getKey() instead.
      return toString();
    }

    public String getKey()
    {
      return "hello";
    }

    public Object[] getParams()
    {
      // Filled in order into the placeholders of the bundle text for key hello.
      return new Object[] { "World" };
    }
  }

  public static void main(String[] args) throws Exception
  {
    // add keeps the earlier values of a name, so color ends with two values; set would replace
    // them.
    AttributeMap map = new AttributeMap(4);
    map.add("color", "red");
    map.add("color", "dark blue");
    // Each value is form-encoded after its name and joined by '&', the space becoming '+':
    // color=red&color=dark+blue.
    QueryString qs = map.toQueryString();
    System.out.println("query string: " + qs);
    AttributeMap back = AttributeMap.fromQueryString(qs);
    System.out.println("back: color = " + Arrays.toString(back.getValues("color")));

    // HTTPUtils2Test expects the charset parameter's value lower-cased, so this prints utf-8.
    System.out.println("charset of 'text/html; charset=UTF-8': " +
                       HTTPUtils2.getCharsetFromContentType("text/html; charset=UTF-8"));
    // Without a charset parameter the default ISO-8859-1 is returned.
    System.out.println("charset of 'text/html': " + HTTPUtils2.getCharsetFromContentType("text/html"));
    // The '#' line is a comment; patterns are tried in file order and the first match wins, so
    // text/xml gets UTF-8 and other text types get ISO-8859-1.
    MimeTypeCharsetMapper mapper = MimeTypeCharsetMapper.readProperties(
        new ByteArrayInputStream("# MIME type pattern = charset\ntext/xml = UTF-8\ntext/.* = ISO-8859-1\n".getBytes("UTF-8")));
    // The type carries no charset parameter, so the mapper decides, giving UTF-8; an explicit
    // parameter would take precedence.
    System.out.println("charset of 'text/xml' through the mapper: " +
                       HTTPUtils2.getCharsetFromContentTypeLookup("text/xml", mapper));

    StringBuilder text = new StringBuilder();
    NameReader reader = new NameReader("Hello @NAME@!");
    // read() returns one char as an int and -1 at the end; the placeholder arrives already
    // replaced, so the text reads Hello World!.
    for (int c; (c = reader.read()) != -1;)
      text.append((char)c);
    reader.close();
    System.out.println("substituted: " + text);

    Greeting greeting = new Greeting();
    greeting.to = "World";
    // The second argument is the Java package whose JAXB classes are used; Greeting's annotations
    // give element greeting in urn:example with to as an attribute.
    SOAPElement element = SoapJaxbTranslationUtils.jaxbToSoap(greeting, "example");
    System.out.println("SOAP element: {" + element.getNamespaceURI() + "}" + element.getLocalName() +
                       " to=" + element.getAttribute("to"));
    // soapToJaxb returns Object; the cast holds because the element's name and namespace match
    // Greeting's root element.
    Greeting fromSoap = (Greeting)SoapJaxbTranslationUtils.soapToJaxb(element, "example");
    System.out.println("back from SOAP: to = " + fromSoap.to);

    System.out.println("logging the message 'hello':");
    // Logged at INFO with Example as source class and main as source method.
    new ExampleLogger().info(Example.class.getName(), "main", new HelloMessage());
  }
}
