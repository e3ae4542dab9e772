/*
 * Error responses keep the status code and reason phrase from the script runner and are built with
 * the full WebResourceResponse constructor, passing null for headers.
 */
package app.kiosk;

import android.webkit.WebResourceResponse;

import com.google.inject.Inject;

import java.io.InputStream;
import java.util.Map;

public class StatusWebInterceptor extends BaseWebInterceptor {

    @Inject
    public StatusWebInterceptor(Map<String, ScriptRunner> interceptors) {
        super(interceptors);
    }

    @Override
    WebResourceResponse createResponse(int code, String reasonPhrase, InputStream inputStream) {
        return new WebResourceResponse(textMimeType, utf8Encoding, code, reasonPhrase, null, inputStream);
    }
}
