/*
 * Error responses drop the status code and reason phrase, so they look like ordinary text
 * responses that carry the error message as their body.
 */
package app.kiosk;

import android.webkit.WebResourceResponse;

import com.google.inject.Inject;

import java.io.InputStream;
import java.util.Map;

public class TextWebInterceptor extends BaseWebInterceptor {

    @Inject
    public TextWebInterceptor(Map<String, ScriptRunner> interceptors) {
        super(interceptors);
    }

    @Override
    WebResourceResponse createResponse(int statusCode, String reasonPhrase, InputStream inputStream) {
        return new WebResourceResponse(textMimeType, utf8Encoding, inputStream);
    }

}
