/*
 * Checks how HTTPUtils2 reads the charset and MIME type from a Content-Type value, converts IANA
 * names to Java names, and form-encodes text in each charset that can encode. Also checks how
 * MimeTypeCharsetMapper parses pattern = charset lines and picks the first matching pattern.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.junit.Test;

public class HTTPUtils2Test
{
  /**
   * Builds a mapper from the given lines, sent as UTF-8 bytes to readProperties.
   */
  private static MimeTypeCharsetMapper mapper(String lines) throws Exception
  {
    return MimeTypeCharsetMapper.readProperties(new ByteArrayInputStream(lines.getBytes("UTF-8")));
  }

  @Test
  public void charsetAndMimeTypeFromContentType() throws Exception
  {
    // The parameter name matches case-insensitively, an earlier parameter is skipped, and the
    // value loses its quotes and is lower-cased.
    assertEquals("utf-8", HTTPUtils2.getCharsetFromContentType("text/html; level=1; Charset=\"UTF-8\""));
    assertEquals("ISO-8859-1", HTTPUtils2.getCharsetFromContentType("text/html"));
    // The NoDefault variant gives null where getCharsetFromContentType would fall back to
    // ISO-8859-1.
    assertNull(HTTPUtils2.getCharsetFromContentTypeNoDefault("text/html; level=1"));
    assertEquals("text/html", HTTPUtils2.getMimeTypeFromContentType(" text/html ; charset=utf-8"));

    MimeTypeCharsetMapper mapper = mapper("text/xml = UTF-16\n");
    assertEquals("UTF-16", HTTPUtils2.getCharsetFromContentTypeLookup("text/xml", mapper));
    // An explicit charset parameter wins over the mapper and comes back lower-cased; with neither,
    // the result is null.
    assertEquals("big5", HTTPUtils2.getCharsetFromContentTypeLookup("text/xml; charset=Big5", mapper));
    assertNull(HTTPUtils2.getCharsetFromContentTypeLookup("text/plain", mapper));
  }

  @Test
  public void ianaToJavaNames() throws Exception
  {
    assertEquals("Shift_JIS", HTTPUtils2.convertIANAtoJava("shift_jis"));
    assertEquals("ISO-8859-1", HTTPUtils2.getEncodingFromContentType("text/plain"));
    assertEquals("UTF-8", HTTPUtils2.getEncodingFromContentType("text/plain; charset=utf8"));
    try {
      HTTPUtils2.convertIANAtoJava("no-such-charset");
      fail();
    } catch (UnsupportedEncodingException e) {
      // The message quotes the name that failed.
      assertEquals("Unsupported IANA character encoding: \"no-such-charset\"", e.getMessage());
    }
  }

  @Test
  public void encodingsByCharsetSkipDecodeOnlyCharsets()
  {
    // Maps each charset name to the text form-encoded in it: é is one byte in ISO-8859-1 but two
    // in UTF-8; decode-only charsets such as ISO-2022-CN are left out.
    Map map = HTTPUtils2.getEncodingsByCharset("\u00e9 a");
    assertEquals("%C3%A9+a", map.get("UTF-8"));
    assertEquals("%E9+a", map.get("ISO-8859-1"));
    assertFalse(map.containsKey("ISO-2022-CN"));
  }

  @Test
  public void readPropertiesSkipsCommentsAndFirstPatternWins() throws Exception
  {
    // As a pattern, #|.* would match everything, so the null for image/png proves the '#' line is
    // skipped; text/html matches the first real line before text/.* is tried.
    MimeTypeCharsetMapper mapper = mapper("#|.*=none\n text/html = UTF-8 \ntext/.*=ISO-8859-1\nnot a mapping\n");
    assertEquals("UTF-8", mapper.getCharset("text/html"));
    assertEquals("ISO-8859-1", mapper.getCharset("text/plain"));
    assertNull(mapper.getCharset("image/png"));
    // A null MIME type gives null rather than an exception.
    assertNull(mapper.getCharset(null));
  }
}
