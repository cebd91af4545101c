/*
 * Stand-in for Oracle's globalization support class oracle.gss.util.NLSLocale,
 * which no public registry serves. Only the members HTTPUtils2 calls, answered
 * from the character sets this JVM knows (java.nio.charset.Charset).
 */
package oracle.gss.util;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class NLSLocale
{
  private static final NLSLocale INSTANCE = new NLSLocale();

  public static NLSLocale getInstance()
  {
    return INSTANCE;
  }

  /**
   * @return the IANA names of the character sets of this JVM: their canonical
   *         names and aliases
   */
  public Enumeration enumIANACharsets()
  {
    List<String> names = new LinkedList<String>();
    for (Charset cs : Charset.availableCharsets().values()) {
      names.add(cs.name());
      names.addAll(cs.aliases());
    }
    return Collections.enumeration(names);
  }

  /**
   * @param type kind of mapping asked for (not used here)
   * @param ianaName IANA character set name
   * @return this JVM's name of that character set, or null if it has none
   */
  public String getJavaCharset(int type, String ianaName)
  {
    try {
      return Charset.forName(ianaName).name();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
