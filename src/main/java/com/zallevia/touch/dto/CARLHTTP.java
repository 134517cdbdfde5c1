/*
 * Defines the names of custom HTTP headers, each made by adding a short suffix to the
 * "CARLSource-" prefix, plus a search-context value. Two helpers URL-encode and decode header
 * values in UTF-8. They are inverses, so a value encoded by encodedHeaderValue is restored by
 * decodedHeaderValue.
 */
package com.zallevia.touch.dto;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CARLHTTP {

    public static final String HEADER_CARLSOURCE_PREFIX = "CARLSource-";
    /**
     * Concatenation gives full names such as "CARLSource-SearchContext" and
     * "CARLSource-UserLogin", and changing the prefix renames every header at once.
     */
    public static final String HEADER_SEARCH_CONTEXT = HEADER_CARLSOURCE_PREFIX + "SearchContext";
    public static final String HEADER_INSTALLID = HEADER_CARLSOURCE_PREFIX + "INSTALLID";
    public static final String HEADER_USER_LOGIN = HEADER_CARLSOURCE_PREFIX + "UserLogin";
    public static final String HEADER_USER_CODE = HEADER_CARLSOURCE_PREFIX + "UserCode";
    public static final String HEADER_USER_PASSWORD = HEADER_CARLSOURCE_PREFIX + "UserPassword";
    public static final String HEADER_DOCUMENT_ID = HEADER_CARLSOURCE_PREFIX + "DocId";
    public static final String HEADER_DOCUMENT_NAME = HEADER_CARLSOURCE_PREFIX + "DocName";
    public static final String HEADER_DOCUMENT_VERSION = HEADER_CARLSOURCE_PREFIX + "DocVersion";
    public static final String HEADER_IMEI = HEADER_CARLSOURCE_PREFIX + "IMEI";
    public static final String HEADER_COORDINATES = HEADER_CARLSOURCE_PREFIX + "Coordinates";
    public static final String HEADER_DBID = HEADER_CARLSOURCE_PREFIX + "DBId";
    public static final String HEADER_SEARCH_FROM_LINE = HEADER_CARLSOURCE_PREFIX + "SearchFromLine";
    public static final String HEADER_SEARCH_TYPE = HEADER_CARLSOURCE_PREFIX + "SearchType";
    public static final String HEADER_SEARCH_KEYWORDS = HEADER_CARLSOURCE_PREFIX + "SearchKeywords";
    public static final String HEADER_DOCUMENT_LENGTH = HEADER_CARLSOURCE_PREFIX + "DocLength";
    public static final String HEADER_DOCUMENT_FILENAME = HEADER_CARLSOURCE_PREFIX + "DocFileName";
    public static final String HEADER_ACTION_ID = HEADER_CARLSOURCE_PREFIX + "ActionId";
    public static final String HEADER_CREATION_DATE = HEADER_CARLSOURCE_PREFIX + "CreationDate";
    public static final String HEADER_ENTITY_ID = HEADER_CARLSOURCE_PREFIX + "EntityId";
    public static final String HEADER_ENTITYTYPE = HEADER_CARLSOURCE_PREFIX + "EntityType";

    public static final String SEARCH_ACTOR_CONTEXT_MOBILITY = "mobility";

    /**
     * Form-encodes with URLEncoder so that spaces and non-ASCII characters become ASCII: "a b"
     * becomes "a+b" and "é" becomes "%C3%A9". A null input returns null.
     */
    public static String encodedHeaderValue(String src) {
        try {
            return src != null ? URLEncoder.encode(src, "UTF-8") : null;
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reverses encodedHeaderValue, so "a+b" gives back "a b" and null stays null. A malformed
     * escape such as a lone "%" makes URLDecoder throw IllegalArgumentException.
     */
    public static String decodedHeaderValue(String src) {
        try {
            return src != null ? URLDecoder.decode(src, "UTF-8") : null;
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

}
