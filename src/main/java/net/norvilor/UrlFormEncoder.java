/*
 * Escapes a string as a URL form parameter using Guava's form escaper.
 */
package net.norvilor;

import com.google.common.net.UrlEscapers;

public final class UrlFormEncoder {

    private UrlFormEncoder() {
        // utility class
    }

	public static String escape2(final String s) {
        return UrlEscapers.urlFormParameterEscaper().escape(s);
    }
}
