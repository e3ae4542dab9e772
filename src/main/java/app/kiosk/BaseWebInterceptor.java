/*
 * Answers web resource requests whose URL scheme has a registered ScriptRunner: it runs that
 * runner with the URL authority and wraps the text output as a UTF-8 response. The scheme is
 * lowercased before lookup, so the map keys must be lowercase to match. A ScriptRunnerException
 * becomes an error body built from its message. Its status code and reason phrase go to the
 * subclass's createResponse, which decides how much of them the response keeps.
 */
package app.kiosk;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseWebInterceptor implements ResourceInterceptor {
	private static final Logger logger = LoggerFactory.getLogger(BaseWebInterceptor.class);

	final static String utf8Encoding = "utf-8";
	final static String textMimeType = "application/text";

	private final Map<String,ScriptRunner> interceptors;

	BaseWebInterceptor(Map<String, ScriptRunner> interceptors) {
		this.interceptors = interceptors;
	}

	@Override
	public WebResourceResponse getResponse(Uri url) {
		String type = url.getScheme().toLowerCase(Locale.ENGLISH);
		ScriptRunner runner = interceptors.get(type);
		// Returning null signals that this interceptor does not handle the scheme.
		if (runner == null) {
			return null;
		}
		try {
			String result = runner.execute(type, url.getAuthority());
			InputStream inputStream = new ByteArrayInputStream(result.getBytes(Charset.forName("UTF-8")));
			logger.debug("Web resource request intercepted with successful response: {}", url);
			return new WebResourceResponse(textMimeType, utf8Encoding, inputStream);
		} catch (final ScriptRunnerException ex) {
			// A null exception message becomes an empty body.
			String message = ex.getMessage() == null ? "" : ex.getMessage();
			int code = ex.getStatusCode();
			String reasonPhrase = ex.getReasonPhrase();
			InputStream inputStream =  new ByteArrayInputStream(message.getBytes(Charset.forName("UTF-8")));
			logger.debug("Web resource request intercepted with error response: {}", url, ex);
			return createResponse(code, reasonPhrase, inputStream);
		}
	}

	abstract WebResourceResponse createResponse(int code, String reasonPhrase, InputStream content);
}
