package oracle.portlet.utils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A query string: names mapped to their values in the order they were added;
 * a name may be repeated. toString() gives the encoded query string.
 */
public class QueryString
{
    private final String mEncoding;
    /**
     * A LinkedHashMap keeps names in first-added order, and each list keeps its values in added
     * order, so toString() output is stable.
     */
    private final Map<String, List<String>> mParameters = new LinkedHashMap<String, List<String>>();

    /**
     * Constructor.
     *
     * @param encoding Java name of the character set names and values are
     *          encoded in
     */
    public QueryString(String encoding)
    {
        mEncoding = encoding;
    }

    public void addParameter(String name, String value)
    {
        // A repeated name appends to its existing list, so it never gets a second entry.
        List<String> values = mParameters.get(name);
        if (null == values) {
            values = new LinkedList<String>();
            mParameters.put(name, values);
        }
        values.add(value);
    }

    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(mParameters.keySet());
    }

    public Enumeration<String> getParameterValues(String name)
    {
        List<String> values = mParameters.get(name);
        // An unknown name gives an empty enumeration, never null.
        return Collections.enumeration((null == values) ? Collections.<String>emptyList() : values);
    }

    /**
     * Each value becomes name=value, joined by '&': "a" with values 1 and 2 gives "a=1&a=2". An
     * empty map gives "".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> entry : mParameters.entrySet()) {
                // The name is encoded once and reused for every value.
                String name = HTTPUtils.encode(entry.getKey(), mEncoding);
                for (String value : entry.getValue()) {
                    if (sb.length() > 0)
                        sb.append('&');
                    sb.append(name).append('=').append(HTTPUtils.encode(value, mEncoding));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // toString() cannot throw a checked exception, so an unusable encoding surfaces here
            // instead.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
