package app.util2;

import app.http.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * Reads the headers of an {@link HttpResponse}.
 */
public final class HttpResponseUtils {
    private static final String CONTENT_TYPE = "Content-Type";

    private HttpResponseUtils() {
    }

    public static Map<String, List<String>> getHeaders(HttpResponse response) {
        return response.getHeaders();
    }

    /** The media type of the Content-Type header, without its parameters ("text/html; charset=utf-8" gives "text/html"); empty when there is none. */
    public static String getContentType(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (CONTENT_TYPE.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0).split(";", 2)[0].trim();
            }
        }
        return "";
    }
}
