/*
 * Maps IANA charset names, as found in HTTP content types, to Java encoding names, and pulls
 * charsets and MIME types out of content-type strings. A static initializer fills one shared table
 * keyed by lowercase names. It uses an NLSLocale enumeration plus a few fixed entries, or a
 * built-in list if any Throwable escapes that path, and then derives a set of the distinct Java
 * names from the table's values. The content-type helpers build on each other: the no-default
 * parser feeds the defaulting and mapper-based variants, and the encoding lookup chains the
 * defaulting parser into the table lookup. Nothing in this class writes the table or the flag
 * after class initialization.
 */
package oracle.portlet.utils;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.gss.util.NLSLocale;

/**
 * Extends HTTPUtils, whose static encode and getParameterValue this class calls.
 */
public class HTTPUtils2 extends HTTPUtils 
{
    /**
     * Charset that getCharsetFromContentType returns when the content type has no charset
     * parameter; getEncodingFromContentType then converts it through the table like any other
     * name.
     */
    public static final String DEFAULT_IANA_ENCODING = "ISO-8859-1";

    public static final String DEFAULT_UTF_ENCODING = "UTF-16";
    
    /**
     * Keys are lowercase IANA names and values are Java encoding names. convertIANAtoJava
     * lowercases its argument, so a key stored with capitals could never match. A later put with
     * the same key overwrites the earlier value.
     */
    private static final HashMap IANA_TABLE = new HashMap();

    /**
     * Distinct Java names among the table's values, built once after the table is complete,
     * whichever path filled it; getEncodingsByCharset iterates over it.
     */
    private static final Set JAVA_CHAR_SETS;

    /**
     * True only when the NLSLocale path ran to the end without throwing.
     */
    private static boolean IS_GSS_AVAILABLE = false;

    /**
     * Order matters here: the try block must finish, or fall into the catch, before JAVA_CHAR_SETS
     * is built from the table's values, so that line comes after both branches.
     */
    static
    {
        /* All this static code is necessary to make running without GSS possible.  A bit annoying, but nothing is perfect */
        try
        {
            // Any Throwable from here on sends control to the catch, including a linkage error
            // when the NLSLocale class cannot be loaded. Entries put before a failure stay in the
            // table, and the catch adds the fallback list on top of them.
            NLSLocale locale = NLSLocale.getInstance();

            // The fixed entries go in before the enumeration, so any name the locale also reports
            // is overwritten with the locale's Java name.
            IANA_TABLE.put("gb18030", "GB18030");
            IANA_TABLE.put("latin-9", "ISO8859_15_FDIS");
            IANA_TABLE.put("big5-hkscs", "BIG5_HKSCS");
            IANA_TABLE.put("cp936", "MS936");
            IANA_TABLE.put("csunicode", "UTF-16");
            IANA_TABLE.put("iso-10646-ucs-2", "UTF-16");
            IANA_TABLE.put("iso-ir-149", "MS949"); //ks_c_5601-1987                                                          
            IANA_TABLE.put("ks_c_5601-1989", "MS949");
            IANA_TABLE.put("ms936", "MS936");
            IANA_TABLE.put("utf-16", "UTF-16");
            IANA_TABLE.put("windows-31j", "MS932");

            for (Enumeration e = locale.enumIANACharsets() ; e.hasMoreElements() ;)
            {
                String ianaName = (String)e.nextElement();
                String javaName = locale.getJavaCharset(2, ianaName);

                /* Our locale can return nulls.  Protect the HashMap. */
                if (javaName != null)
                {
                    // Lowercased to match the lookup in convertIANAtoJava; two IANA names that
                    // differ only in case end up in one entry, and the later one wins.
                    IANA_TABLE.put(ianaName.toLowerCase(), javaName);
                }
            }

            // Set last, so it is true only when every step above succeeded.
            IS_GSS_AVAILABLE = true;
        }
        catch(Throwable t)
        {
            // When NLSLocale is unavailable, the list below is the whole table apart from entries
            // put before the failure; convertIANAtoJava throws for any name outside it.
            IS_GSS_AVAILABLE = false;

            IANA_TABLE.put("gb18030", "GB18030");
            IANA_TABLE.put("latin-9", "ISO8859_15_FDIS");
            IANA_TABLE.put("big5-hkscs", "BIG5_HKSCS");
            IANA_TABLE.put("cp936", "MS936");
            IANA_TABLE.put("csunicode", "UTF-16");
            IANA_TABLE.put("iso-10646-ucs-2", "UTF-16");
            IANA_TABLE.put("iso-ir-149", "MS949"); //ks_c_5601-1987
            IANA_TABLE.put("ks_c_5601-1989", "MS949");
            IANA_TABLE.put("ms936", "MS936");
            IANA_TABLE.put("utf-16", "UTF-16");

            // ISO-8859-6 (Arabic)
            IANA_TABLE.put("iso-8859-6", "ISO8859_6");
            IANA_TABLE.put("iso_8859-6:1987", "ISO8859_6");
            IANA_TABLE.put("iso-ir-127", "ISO8859_6");
            IANA_TABLE.put("iso_8859-6", "ISO8859_6");
            IANA_TABLE.put("ecma-114", "ISO8859_6");
            IANA_TABLE.put("asmo-708", "ISO8859_6");
            IANA_TABLE.put("arabic", "ISO8859_6");
            IANA_TABLE.put("csisolatinarabic", "ISO8859_6");
            IANA_TABLE.put("windows-1256", "Cp1256");

            // ISO-8859-4 (Latin-4)
            IANA_TABLE.put("iso-8859-4", "ISO8859_4");
            IANA_TABLE.put("csisolatin4", "ISO8859_4");
            IANA_TABLE.put("iso-ir-110", "ISO8859_4");
            IANA_TABLE.put("iso_8859-4", "ISO8859_4");
            IANA_TABLE.put("iso_8859-4:1988", "ISO8859_4");
            IANA_TABLE.put("l4", "ISO8859_4");
            IANA_TABLE.put("latin4", "ISO8859_4");
            IANA_TABLE.put("windows-1257", "Cp1257");

            // IBM852 (Latin-2)                                                                        
            IANA_TABLE.put("ibm852", "Cp852");
            IANA_TABLE.put("cp852", "Cp852");
            IANA_TABLE.put("852", "Cp852");
            IANA_TABLE.put("cspcp852", "Cp852");

            // ISO-8859-2 (Latin-2)
            IANA_TABLE.put("iso-8859-2", "ISO8859_2");
            IANA_TABLE.put("csisolatin2", "ISO8859_2");
            IANA_TABLE.put("iso-ir-101", "ISO8859_2");
            IANA_TABLE.put("iso8859-2", "ISO8859_2");
            IANA_TABLE.put("iso_8859-2", "ISO8859_2");
            IANA_TABLE.put("iso_8859-2:1987", "ISO8859_2");
            IANA_TABLE.put("l2", "ISO8859_2");
            IANA_TABLE.put("latin2", "ISO8859_2");
            IANA_TABLE.put("windows-1250", "Cp1250");
            IANA_TABLE.put("x-cp1250", "Cp1250");

            // GB2312 (Chinese)
            IANA_TABLE.put("gb2312", "EUC_CN");
            IANA_TABLE.put("chinese", "EUC_CN");
            IANA_TABLE.put("csgb2312", "EUC_CN");
            IANA_TABLE.put("csiso58gb231280", "EUC_CN");
            IANA_TABLE.put("gb2312", "EUC_CN");
            IANA_TABLE.put("gb_2312-80", "EUC_CN");
            IANA_TABLE.put("iso-ir-58", "EUC_CN");

            // GBK                                                                                 
            IANA_TABLE.put("gbk", "GBK");
            IANA_TABLE.put("windows-936", "GBK");

            // BIG5
            IANA_TABLE.put("big5", "Big5");
            IANA_TABLE.put("csbig5", "Big5");
            IANA_TABLE.put("x-x-big5", "Big5");

             // ISO-2022-CN                                                                            
            IANA_TABLE.put("iso-2022-cn", "ISO2022CN");
            IANA_TABLE.put("csiso2022cn", "ISO2022CN");

            // EUC-TW
            IANA_TABLE.put("euc-tw", "EUC_TW");

            // IBM866 (Cyrillic)
            IANA_TABLE.put("cp866", "Cp866");
            IANA_TABLE.put("ibm866", "Cp866");
            IANA_TABLE.put("866", "Cp866");
            IANA_TABLE.put("csibm866", "Cp866");

            // ISO-8859-5 (Cyrillic)
            IANA_TABLE.put("iso-8859-5", "ISO8859_5");
            IANA_TABLE.put("csisolatincyrillic", "ISO8859_5");
            IANA_TABLE.put("cyrillic", "ISO8859_5");
            IANA_TABLE.put("iso-ir-144", "ISO8859_5");
            IANA_TABLE.put("iso_8859-5", "ISO8859_5");
            IANA_TABLE.put("iso_8859-5:1988", "ISO8859_5");

            // KOI8-R
            IANA_TABLE.put("koi8-r", "KOI8_R");
            IANA_TABLE.put("cskoi8r", "KOI8_R");
            IANA_TABLE.put("koi", "KOI8_R");
            IANA_TABLE.put("windows-1251", "Cp1251");
            IANA_TABLE.put("x-cp1251", "Cp1251");

            // ISO-8859-7 (Greek)
            IANA_TABLE.put("iso-8859-7", "ISO8859_7");
            IANA_TABLE.put("csisolatingreek", "ISO8859_7");
            IANA_TABLE.put("ecma-118", "ISO8859_7");
            IANA_TABLE.put("elot_928", "ISO8859_7");
            IANA_TABLE.put("greek", "ISO8859_7");
            IANA_TABLE.put("greek8", "ISO8859_7");
            IANA_TABLE.put("iso-ir-126", "ISO8859_7");
            IANA_TABLE.put("iso_8859-7", "ISO8859_7");
            IANA_TABLE.put("iso_8859-7:1987", "ISO8859_7");
            IANA_TABLE.put("csisolatingreek", "ISO8859_7");
            IANA_TABLE.put("windows-1253", "Cp1253");

            // ISO-8859-8 (Hebrew)
            IANA_TABLE.put("iso-8859-8", "ISO8859_8");
            IANA_TABLE.put("csisolatinhebrew", "ISO8859_8");
            IANA_TABLE.put("hebrew", "ISO8859_8");
            IANA_TABLE.put("iso-ir-138", "ISO8859_8");
            IANA_TABLE.put("iso_8859-8", "ISO8859_8");
            IANA_TABLE.put("visual", "ISO8859_8");

            IANA_TABLE.put("iso-8859-8", "ISO8859_8");
            IANA_TABLE.put("visual", "ISO8859_8");
            IANA_TABLE.put("iso_8859-8:1988", "ISO8859_8");

            IANA_TABLE.put("windows-1255", "Cp1255");

            // ISO-2022-JP
            IANA_TABLE.put("iso-2022-jp", "ISO2022JP");
            IANA_TABLE.put("csiso2022jp", "ISO2022JP");

            // EUC-JP
            IANA_TABLE.put("euc-jp", "EUC_JP");
            IANA_TABLE.put("cseucpkdfmtjapanese", "EUC_JP");
            IANA_TABLE.put("extended_unix_code_packed_format_for_japanese", "EUC_JP");
            IANA_TABLE.put("x-euc", "EUC_JP");
            IANA_TABLE.put("x-euc-jp", "EUC_JP");

            // Shift_JIS
            IANA_TABLE.put("shift-jis", "SJIS");
            IANA_TABLE.put("x-sjis", "SJIS");

            // Windows-31J
            IANA_TABLE.put("windows-31j", "MS932");
            IANA_TABLE.put("cswindows31j", "MS932");
            IANA_TABLE.put("x-ms-cp932", "MS932");
            // Keys are matched literally after lowercasing, so this underscore spelling maps to
            // MS932 while the hyphenated shift-jis above maps to SJIS.
            IANA_TABLE.put("shift_jis", "MS932");
            IANA_TABLE.put("csshiftjis", "MS932");
            IANA_TABLE.put("ms_kanji", "MS932");

            // These names map to EUC_KR, while iso-ir-149 and ks_c_5601-1989 above map to MS949.
            IANA_TABLE.put("ks_c_5601-1987", "EUC_KR");
            IANA_TABLE.put("csksc56011987", "EUC_KR");
            IANA_TABLE.put("korean", "EUC_KR");
            IANA_TABLE.put("ks_c_5601", "EUC_KR");
            IANA_TABLE.put("euc-kr", "EUC_KR");
            IANA_TABLE.put("cseuckr", "EUC_KR");
            IANA_TABLE.put("ksc_5601", "EUC_KR");
            IANA_TABLE.put("ko16ksc5601", "EUC_KR");

            // ISO-2022-KR
            IANA_TABLE.put("iso-2022-kr", "ISO2022KR");
            IANA_TABLE.put("csiso2022kr", "ISO2022KR");

            // ISO-8859-3 (Latin-3)
            IANA_TABLE.put("iso-8859-3", "ISO8859_3");
            IANA_TABLE.put("iso_8859-3", "ISO8859_3");
            IANA_TABLE.put("iso_8859-3:1988", "ISO8859_3");
            IANA_TABLE.put("iso-ir-109", "ISO8859_3");
            IANA_TABLE.put("latin3", "ISO8859_3");
            IANA_TABLE.put("l3", "ISO8859_3");
            IANA_TABLE.put("csisolatin3", "ISO8859_3");

            // TIS-620 (Thai)
            IANA_TABLE.put("tis-620", "TIS620");
            IANA_TABLE.put("windows-874", "MS874");

            // Windows-1254 (Turkish)
            IANA_TABLE.put("windows-1254", "Cp1254");

            // Latin-5  (ISO-8859-9)
            IANA_TABLE.put("iso-8859-9", "ISO8859_9");
            IANA_TABLE.put("latin5", "ISO8859_9");
            IANA_TABLE.put("l5", "ISO8859_9");
            IANA_TABLE.put("csisolatin5", "ISO8859_9");
            IANA_TABLE.put("iso_8859-9", "ISO8859_9");
            IANA_TABLE.put("iso-ir-148", "ISO8859_9");
            IANA_TABLE.put("iso_8859-9:1989", "ISO8859_9");

            // UTF-8
            IANA_TABLE.put("utf-8", "UTF8");
            IANA_TABLE.put("unicode-1-1-utf-8", "UTF8");
            IANA_TABLE.put("unicode-2-0-utf-8", "UTF8");
            IANA_TABLE.put("x-unicode-2-0-utf-8", "UTF8");

            // Windows-1258 (Vietnamese)
            IANA_TABLE.put("windows-1258", "Cp1258");

            // US-ASCII
            IANA_TABLE.put("us-ascii", "ASCII");
            IANA_TABLE.put("ansi_x3.4-1968", "ASCII");
            IANA_TABLE.put("ansi_x3.4-1986", "ASCII");
            IANA_TABLE.put("ascii", "ASCII");
            IANA_TABLE.put("cp367", "ASCII");
            IANA_TABLE.put("csascii", "ASCII");
            IANA_TABLE.put("ibm367", "ASCII");
            IANA_TABLE.put("iso646-us", "ASCII");
            IANA_TABLE.put("iso_646.irv:1991", "ASCII");
            IANA_TABLE.put("iso-ir-6", "ASCII");
            IANA_TABLE.put("us", "ASCII");

            IANA_TABLE.put("windows-1252", "Cp1252");
            IANA_TABLE.put("x-ansi", "Cp1252");

            // ISO-8859-1 (Latin-1)
            IANA_TABLE.put("iso-8859-1", "ISO8859_1");
            IANA_TABLE.put("cp819", "ISO8859_1");
            IANA_TABLE.put("ibm819", "ISO8859_1");
            IANA_TABLE.put("iso-ir-100", "ISO8859_1");
            IANA_TABLE.put("iso8859-1", "ISO8859_1");
            IANA_TABLE.put("iso_8859-1", "ISO8859_1");
            IANA_TABLE.put("iso_8859-1:1987", "ISO8859_1");
            IANA_TABLE.put("latin1", "ISO8859_1");
            IANA_TABLE.put("l1", "ISO8859_1");
            IANA_TABLE.put("csisolatin1", "ISO8859_1");
        }

        // a set of all java character sets that are mapped from IANA character 
        // sets
        JAVA_CHAR_SETS = new HashSet(IANA_TABLE.values());

    }

    /**
     * Lowercases the name and looks it up in the table; for example "UTF-8" becomes "utf-8", which
     * the fallback table maps to "UTF8". A null name throws NullPointerException from toLowerCase.
     * A name with no entry throws UnsupportedEncodingException, and the message quotes the
     * caller's original spelling.
     */
    public static String convertIANAtoJava(String IANAName) throws UnsupportedEncodingException
    {
        String javaName = (String)IANA_TABLE.get(IANAName.toLowerCase());
        if(javaName != null) return javaName;
        else throw new UnsupportedEncodingException(
             "Unsupported IANA character encoding: \""+IANAName+"\"");
    }

    /**
     * Same as getCharsetFromContentTypeNoDefault but never returns null: a null content type, or
     * one without a charset, yields ISO-8859-1. Because the no-default parser lowercases its input
     * first, a charset it finds comes back in lowercase.
     */
    public static String getCharsetFromContentType(String contentType)
    {
       String csName = getCharsetFromContentTypeNoDefault(contentType);
       return (csName==null) ? DEFAULT_IANA_ENCODING : csName;
    }
    
    /**
     * Tries the charset parameter first and asks the mapper with the bare MIME type only when none
     * is found, so an explicit charset always wins. The result can still be null when the mapper
     * has no match. The mapper must be non-null whenever the content type lacks a charset, and a
     * null content type hands the mapper a null MIME type.
     */
    public static String getCharsetFromContentTypeLookup(String contentType, MimeTypeCharsetMapper mapper)
    {
        String csName = getCharsetFromContentTypeNoDefault(contentType);
        if (csName==null)
        {
            String mimeType = getMimeTypeFromContentType(contentType);
            csName = mapper.getCharset(mimeType);
        }
        return csName;
    }
    
    /**
     * Returns null unless the content type is non-null and contains a semicolon, so "text/html"
     * gives null without any parsing. Otherwise the whole string is lowercased before the charset
     * parameter is read; for example "text/html; Charset=UTF-8" is searched as "text/html;
     * charset=utf-8".
     */
    public static String getCharsetFromContentTypeNoDefault(String contentType)
    {
        String csName = null;
        if ((contentType != null) && (contentType.indexOf(';') != -1))
        {
            String lowerContentType = contentType.toLowerCase();
            csName = getParameterValue("charset", lowerContentType);
        }
        return csName;
    }
    

    /**
     * Combines the defaulting parser with the table: a content type without a charset resolves
     * through ISO-8859-1, and a charset the table lacks raises UnsupportedEncodingException
     * instead of returning null.
     */
    public static String getEncodingFromContentType(String contentType) throws UnsupportedEncodingException
    {
        String charset = getCharsetFromContentType(contentType);

        return convertIANAtoJava(charset);
    }
    
    /**
     * Returns the MIME type part of a content type, without any parameters.
     */
    public static String getMimeTypeFromContentType(String contentType)
    {
        // Null in gives null out. Otherwise the result is everything before the first semicolon,
        // trimmed, so " text/html ; charset=x" gives "text/html". Without a semicolon, the whole
        // string is trimmed and returned.
        if (contentType==null)
            return null;
        int i = contentType.indexOf(';');
        return (i==-1) ? contentType.trim() : contentType.substring(0, i).trim();
    }    	

    /**
     * Encodes the same text once for each distinct Java charset with HTTPUtils.encode and maps
     * each Java name to its result. Charsets for which encode throws UnsupportedEncodingException
     * are left out, so the map can have fewer entries than JAVA_CHAR_SETS.
     */
    public static Map getEncodingsByCharset(String text)
    {
        // Sized to the charset count, because at most one entry per charset is added.
        Map map = new HashMap(JAVA_CHAR_SETS.size());
        Iterator i = JAVA_CHAR_SETS.iterator();
        while (i.hasNext())
        {
            String charSet = (String) i.next();
            try
            {
                String encodedText = HTTPUtils.encode(text, charSet);

                map.put(charSet, encodedText);
            }
            catch (UnsupportedEncodingException e)
            {
                ; // do nothing (assume the character set is not supported)
            }
        }
        return map;
    }

    /**
     * Lets callers tell whether the table came from NLSLocale or from the built-in fallback list.
     */
    public static boolean isGSSAvailable()
    {
        return IS_GSS_AVAILABLE;
    }

}
