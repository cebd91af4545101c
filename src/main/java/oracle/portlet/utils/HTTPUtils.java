package oracle.portlet.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * HTTP helpers: form encoding of text in a given character set and the
 * parameters of a header value.
 */
public class HTTPUtils
{
    /**
     * URL-encodes text (form encoding) in the character set passed in.
     *
     * @param text text to encode
     * @param charset Java name of the character set
     * @return the encoded text
     * @throws UnsupportedEncodingException if the character set is unknown or
     *         cannot encode (a decode-only character set)
     */
    public static String encode(String text, String charset) throws UnsupportedEncodingException
    {
        try
        {
            // An unknown or illegal name throws an IllegalArgumentException subclass, which is
            // caught below.
            Charset cs = Charset.forName(charset);
            // Decode-only character sets fall through to the exception, so callers cannot tell
            // them apart from unknown names.
            if (cs.canEncode())
                return URLEncoder.encode(text, cs);
        }
        catch (IllegalArgumentException e)
        {
            // unknown or illegal character set name
        }
        throw new UnsupportedEncodingException("Unsupported character encoding: \""+charset+"\"");
    }

    /**
     * Returns the value of a parameter of a header value such as
     * <code>text/html; charset="utf-8"</code>.
     *
     * @param name parameter name
     * @param headerValue header value, parameters following the first ';'
     * @return the value without enclosing double quotes, or null if the
     *         parameter is absent
     */
    public static String getParameterValue(String name, String headerValue)
    {
        // Part 0 is the MIME type itself, so the loop starts at 1; "text/html; charset=\"utf-8\""
        // splits into "text/html" and " charset=\"utf-8\"".
        String[] parts = headerValue.split(";");
        for (int i = 1; i < parts.length; i++)
        {
            int eq = parts[i].indexOf('=');
            // The name is trimmed and compared case-insensitively, and the first matching
            // parameter wins.
            if ((eq != -1) && parts[i].substring(0, eq).trim().equalsIgnoreCase(name))
            {
                String value = parts[i].substring(eq + 1).trim();
                // The value must be longer than one character, so a lone '"' is kept as it is; the
                // value's case is kept.
                if ((value.length() > 1) && value.startsWith("\"") && value.endsWith("\""))
                    value = value.substring(1, value.length() - 1);
                return value;
            }
        }
        return null;
    }
}
