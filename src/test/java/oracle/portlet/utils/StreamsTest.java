/*
 * Checks BufferedInputStreamConverter, which re-encodes a byte stream from one charset to another.
 * Also checks SubstitutingReader with PatternFinder, which replace each occurrence of one or more
 * patterns by what substitute returns. Each case is read both one unit at a time and in blocks,
 * and the texts are long enough that matches and multi-byte characters fall across read edges.
 */
package oracle.portlet.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

/**
 * BufferedInputStreamConverter, PatternFinder and SubstitutingReader.
 */
public class StreamsTest
{
  /**
   * Mixes characters of one to four UTF-8 bytes, the last a surrogate pair, seven chars per
   * repeat.
   */
  private static final String TEXT = "a\u00e9\u20ac\ud83d\ude00z ".repeat(500);

  /**
   * Replaces each match by itself upper-cased in angle brackets, so the output shows exactly where
   * matches were found.
   */
  private static class BracketingReader extends SubstitutingReader
  {
    BracketingReader(String text, String... patterns)
    {
      super(new StringReader(text), PatternFinder.getInstance(patterns));
    }

    public String substitute(String pPhrase)
    {
      return "<" + pPhrase.toUpperCase() + ">";
    }
  }

  /**
   * Deletes every match.
   */
  private static Reader removing(String text, String... patterns)
  {
    return new SubstitutingReader(new StringReader(text), PatternFinder.getInstance(patterns)) {
      public String substitute(String pPhrase)
      {
        return "";
      }
    };
  }

  private static BufferedInputStreamConverter converter() throws Exception
  {
    // Reads the UTF-8 bytes of TEXT and yields them re-encoded as UTF-16BE.
    return new BufferedInputStreamConverter(new ByteArrayInputStream(TEXT.getBytes("UTF-8")), "UTF-8", "UTF-16BE");
  }

  @Test
  public void converterReadsBytesInOtherCharset() throws Exception
  {
    byte[] expected = TEXT.getBytes("UTF-16BE");
    InputStream in = converter();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1;)
      out.write(b);
    assertArrayEquals(expected, out.toByteArray());

    in = converter();
    out.reset();
    byte[] chunk = new byte[700];
    // Reading at offset 1 checks that the offset is honoured; 699 is odd, so some two-byte UTF-16
    // units are split between calls.
    for (int n; (n = in.read(chunk, 1, 699)) != -1;)
      out.write(chunk, 1, n);
    assertArrayEquals(expected, out.toByteArray());

    in.close();
    try {
      // After close, a read throws IOException.
      in.read();
      fail();
    } catch (IOException e) {
    }
  }

  private static String readChars(Reader r) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = r.read()) != -1;)
      sb.append((char)c);
    return sb.toString();
  }

  private static String readBlocks(Reader r) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    char[] block = new char[300];
    for (int n; (n = r.read(block, 0, 300)) != -1;)
      sb.append(block, 0, n);
    return sb.toString();
  }

  @Test
  public void substitutesOneAndSeveralPatterns() throws IOException
  {
    // $y is not a pattern and stays as it is, while both $x are replaced.
    assertEquals("<$X> a $y <$X>", readChars(new BracketingReader("$x a $y $x", "$x")));
    // In $xy the pattern $x still matches, leaving y, and $long matches whole, even with the block
    // reads.
    assertEquals("<$X>y <$LONG> abc <$X>",
                 readBlocks(new BracketingReader("$xy $long abc $x", "$long", "$x")));
    String tags = "<b>bold</b> and <b></b>";
    // The back-to-back matches <b></b> both vanish, leaving only the space before them.
    assertEquals("bold and ", readChars(removing(tags, "<b>", "</b>")));
    assertEquals("bold and ", readBlocks(removing(tags, "<b>", "</b>")));
  }

  @Test
  public void substitutesAcrossBufferBoundary() throws IOException
  {
    // The first $name spans chars 1020 to 1024, across the 1024 mark, and the second ends the
    // text.
    String head = ".".repeat(1020);
    String tail = "-".repeat(2000);
    String text = head + "$name" + tail + "$name";
    String expected = head + "<$NAME>" + tail + "<$NAME>";
    assertEquals(expected, readChars(new BracketingReader(text, "$name")));
    // The extra pattern $n$ shares its start with $name and must not stop $name from matching.
    assertEquals(expected, readBlocks(new BracketingReader(text, "$name", "$n$")));
  }

  @Test
  public void patternLengthIsZeroAfterNoMatch() throws IOException
  {
    // The same checks run for a finder with one pattern and one with several.
    for (PatternFinder finder : new PatternFinder[] { PatternFinder.getInstance("ab"),
                                                      PatternFinder.getInstance("ab", "cde") }) {
      PatternFinder.SearchBuffer buffer = new PatternFinder.SearchBuffer(new StringReader("xxab yy"), 16);
      buffer.flushSearched();
      // findInBuffer gives the index of the match, 2 for ab in xxab, and getPatternLength gives
      // its length.
      assertEquals(2, finder.findInBuffer(buffer, false));
      assertEquals(2, finder.getPatternLength());
      buffer.advanceSearch(2);
      // After advancing past the match no ab remains, so the result is -1 and the pattern length
      // is reset to 0.
      assertEquals(-1, finder.findInBuffer(buffer, false));
      assertEquals(0, finder.getPatternLength());
    }
  }

  @Test
  public void readerThrowsOnceClosed() throws IOException
  {
    // After close, both the single-char and the block read throw IOException.
    Reader r = new BracketingReader("abc", "b");
    r.close();
    try {
      r.read();
      fail();
    } catch (IOException e) {
    }
    try {
      r.read(new char[4], 0, 4);
      fail();
    } catch (IOException e) {
    }
  }
}
