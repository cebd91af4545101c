package oracle.portlet.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a MIME type to a charset based on some mappings defined in a properties file.
 * 
 */
public final class MimeTypeCharsetMapper
{
    /***********************************************************************************
     * Class members section
     **********************************************************************************/
    private static final String CLASS_NAME = MimeTypeCharsetMapper.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /***********************************************************************************
     * Nested class section
     **********************************************************************************/
    private static class MimeTypeCharsetMapping
    {
        private final Pattern mMimeTypePattern;
        private final String mCharset;
        
        public MimeTypeCharsetMapping(String mimeType, String charset)
        {
            // The MIME type is compiled as a regular expression, so "text/.*" covers every text
            // type and a '.' matches any character. An invalid expression throws
            // PatternSyntaxException from addMapping.
            mMimeTypePattern = Pattern.compile(mimeType);
            mCharset = charset;
        }
        
        public boolean matches(String mimeType)
        {
            // matches() needs the whole MIME type to fit, not just a substring. A null MIME type
            // never matches.
            return mimeType == null ? false : mMimeTypePattern.matcher(mimeType).matches();
        }
        
        public String getCharset()
        {
            return mCharset;
        }
        
        @Override
        public String toString()
        {
            return mMimeTypePattern.toString() + "->" + mCharset;
        }
    }


    /***********************************************************************************
     * Instance members section
     **********************************************************************************/
    private final List<MimeTypeCharsetMapping> mMappings = new LinkedList<MimeTypeCharsetMapping>();


    /***********************************************************************************
     * Instance methods section
     **********************************************************************************/
    public void addMapping(String mimeType, String charSet)
    {
        // Mappings keep insertion order, and getCharset returns the first match, so earlier lines
        // take precedence.
        MimeTypeCharsetMapping m = new MimeTypeCharsetMapping(mimeType, charSet);
        mMappings.add(m);
    }
    
    /**
     * Gets a charset value from a MIME Type.
     * 
     * @param mimeType MIME Type
     * @return charset or null if no mapping is found for that MIME Type
     */
    public String getCharset(String mimeType)
    {
        boolean LOG_FINE = LOGGER.isLoggable(Level.FINE);
        final String METHOD_NAME = CLASS_NAME + ".getCharset()";

        // find the first MIME type pattern that matches
        for (MimeTypeCharsetMapping mapping: mMappings)
        {
            if (mapping.matches(mimeType))
            {
                if (LOG_FINE)
                    LOGGER.fine(METHOD_NAME + " returning charset: " + mapping.getCharset() + " for MIME type: " + mimeType);
                
                return mapping.getCharset();
            }
        }
        
        if (LOG_FINE)
            LOGGER.fine(METHOD_NAME + " no charset found for MIME type: " + mimeType);
        
        return null;
    }
    
    /**
     * Loads mappings from a properties file.
     * 
     * @param is lines are composed of a MimeType (left side) followed by a charset (right side)
     * 
     * @return new MimeTypeCharsetMapper filled from the properties file
     * @throws IOException 
     */
    public static MimeTypeCharsetMapper readProperties(InputStream is)
    throws IOException
    {
        boolean LOG_FINE = LOGGER.isLoggable(Level.FINE);
        final String METHOD_NAME = CLASS_NAME + ".readProperties()";

        MimeTypeCharsetMapper mapper = new MimeTypeCharsetMapper();
        // Scanner reads with the platform default charset. The stream is not closed here.
        Scanner scanner = new Scanner(is);
        // Each side is one run of non-whitespace with optional whitespace around it. For example "
        // text/.* = UTF-8 " gives "text/.*" and "UTF-8". A value containing spaces does not match.
        Pattern mappingPattern = Pattern.compile("\\s*(\\S*)\\s*=\\s*(\\S*)\\s*");
        
        while (scanner.hasNextLine())
        {
            String line = scanner.nextLine();
            // Only a '#' in the first column marks a comment. An indented "#a=b" goes on to the
            // mapping pattern, which accepts it.
            if (line.matches("^#.*"))
            {
                // it's a comment
            }
            else
            {
                Matcher matcher = mappingPattern.matcher(line);
                // Lines that fail the pattern, including blank lines, are dropped without notice.
                if (matcher.matches())
                {
                    String mimeType = matcher.group(1);
                    String charset = matcher.group(2);
                    mapper.addMapping(mimeType, charset);
                    
                    if(LOG_FINE) LOGGER.fine(METHOD_NAME+" read mapping: "+mimeType+"->"+charset);
                }
            }
        }
        
        return mapper;
    }

    @Override
    public String toString()
    {
        return mMappings.toString();
    }
    
}
