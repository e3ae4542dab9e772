package app.util2;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.http.HttpResponse;

/**
 * Reads how the terms and conditions page is to be shown from its reply (written from its
 * caller, the terms and conditions client, which hands the page with its MIME type and encoding
 * to the web view): {@link #parseResponse} gives the reply's Content-Type,
 * {@link #getHeading} its MIME type ({@code text/html} when the server names none),
 * {@link #getLink} its charset ({@code utf-8} when none).
 */
public final class TcResponseParser {
    static final String DEFAULT_MIME_TYPE = "text/html";
    static final String DEFAULT_ENCODING = "utf-8";

    private TcResponseParser() {
    }

    public static String parseResponse(final HttpResponse response) {
        final Map<String, List<String>> headers = response.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() != null && "content-type".equalsIgnoreCase(header.getKey())
                        && header.getValue() != null && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
        }
        return "";
    }

    public static String getHeading(final String contentType) {
        final String mimeType = contentType == null ? "" : contentType.split(";", 2)[0].trim();
        return mimeType.isEmpty() ? DEFAULT_MIME_TYPE : mimeType.toLowerCase(Locale.ROOT);
    }

    public static String getLink(final String contentType) {
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                final String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                    final String charset = pair[1].trim().replace("\"", "");
                    if (!charset.isEmpty()) {
                        return charset.toLowerCase(Locale.ROOT);
                    }
                }
            }
        }
        return DEFAULT_ENCODING;
    }
}
