/*
 * Decodes strings that start with "base64:" and returns any other string, including null or empty,
 * unchanged. The decoded bytes are read in the platform default charset.
 */
package app.featurecontrol;

import android.util.Base64;

import java.nio.charset.Charset;

import app.util2.StringUtils;

public final class Base64PrefixDecoder {
    private static final String BASE64_PREFIX = "base64:";

    private Base64PrefixDecoder() {
    }

    public static String decodeIfBase64(String data) {
        if (StringUtils.isNullOrEmpty(data) || !data.startsWith(BASE64_PREFIX)) {
            return data;
        }

        String realData = data.substring(BASE64_PREFIX.length());

        // If the text after the prefix is malformed Base64, this throws IllegalArgumentException,
        // and nothing here catches it.
        byte[] decodedData = Base64.decode(realData, Base64.DEFAULT);
        return new String(decodedData, Charset.defaultCharset());
    }
}
