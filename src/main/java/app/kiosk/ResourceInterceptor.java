/*
 * Supplies a WebView resource response for a requested URI.
 */
package app.kiosk;

import android.net.Uri;
import android.webkit.WebResourceResponse;

public interface ResourceInterceptor {

    WebResourceResponse getResponse(Uri uri);

}
