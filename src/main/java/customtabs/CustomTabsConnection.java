/*
 * Forwards service connect and disconnect callbacks to a CustomTabsBinding that it holds only
 * through a weak reference.
 */
package customtabs;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Custom tabs Service Connection. Sets the instantiated
 * {@link CustomTabsClient} to the session holder.
 *
 */
public class CustomTabsConnection extends CustomTabsServiceConnection {

    /**
     * The weak reference lets the binding be garbage collected while the service connection still
     * exists.
     */
    private final WeakReference<CustomTabsBinding> sessionRef;

    CustomTabsConnection(final CustomTabsBinding session) {
        this.sessionRef = new WeakReference<>(session);
    }

    @Override
    public void onCustomTabsServiceConnected(final ComponentName name, final CustomTabsClient client) {
        // Once the binding has been collected, get returns null and the callback is silently
        // dropped.
        final CustomTabsBinding holder = sessionRef.get();
        if (holder != null) holder.connect(client);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        final CustomTabsBinding holder = sessionRef.get();
        if (holder != null) holder.disconnect();
    }
}
