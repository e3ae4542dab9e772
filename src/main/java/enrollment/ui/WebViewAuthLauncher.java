/*
 * Fallback that CustomTabsManager calls when a custom tab can't be used: it opens the in-app
 * web-view authentication activity and passes the URI string as the AUTHENTICATION_URL extra.
 */
package enrollment.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.enrollment.restful.ui.components.authentication.starter.TallaZoWebViewAuthActivity;

import customtabs.CustomTabsManager;

class WebViewAuthLauncher implements CustomTabsManager.FallbackListener {

    @Override
    public void onFallback(final Activity activity, final Uri uri) {
        final Intent intent = new Intent(activity, TallaZoWebViewAuthActivity.class);
        intent.putExtra("AUTHENTICATION_URL", uri.toString());
        // Restricts the intent to this app's own package, so only the local activity can receive
        // it.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }
}
