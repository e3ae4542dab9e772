package app.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query (or form) parameters of a request, in the order they were put.
 */
public class RequestParameters {
    private final Map<String, String> values = new LinkedHashMap<>();

    public RequestParameters put(String name, String value) {
        values.put(name, value);
        return this;
    }

    public RequestParameters add(String name, String value) {
        return put(name, value);
    }

    public Map<String, String> asMap() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** name=value pairs joined with '&', URL-encoded in UTF-8. */
    public String toQueryString() {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
