package customtabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * CustomTabsManager connects the activity to the custom tabs service
 * and forwards custom tab navigation events to the registered listeners.
 */
public class CustomTabsManager implements CustomTabsBinding {

    /**
     * This is not synchronized, and a listener must not add or clear listeners from inside a
     * callback. Doing so while a loop below is iterating throws ConcurrentModificationException.
     */
    private final List<NavigationListener> listeners = new LinkedList<>();

    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    /**
     * Launches the uri in a custom tab, or hands it to the fallback listener
     * when no custom tabs package is available.
     *
     * @param activity activity that launches the custom tab.
     * @param intent   custom tabs intent used for the launch.
     * @param uri      uri to open.
     * @param listener fallback listener, may be null.
     */
    public static void launch(final Activity activity,
                              final CustomTabsIntent intent,
                              final Uri uri,
                              final FallbackListener listener) {
        // When no custom tabs package is found the uri is never opened here. Opening it is left to
        // the listener, or nothing happens if the listener is null.
        final String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            if (listener != null) listener.onFallback(activity, uri);
        } else {
            // Pins the launch to the chosen package so the intent is not resolved to another app.
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
        }
    }

    @Override
    public void disconnect() {
        // The connection is kept so that unbind() can still release the service after a
        // disconnect.
        client = null;
        session = null;
        for (final NavigationListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    @Override
    public void connect(final CustomTabsClient client) {
        // Called from CustomTabsConnection once the asynchronous bind completes, so listeners
        // added after bind() may miss this event.
        CustomTabsManager.this.client = client;
        CustomTabsManager.this.client.warmup(0);
        for (final NavigationListener listener : listeners) {
            listener.onConnected();
        }
    }

    /**
     * Adds a {@link NavigationListener}. View below for more information.
     * <br/> <b>Note:</b> Call this before calling {@link #bind(Activity)} to
     * not miss any event passed later.
     *
     * @param listener listens custom tab navigation events.
     * @see NavigationListener
     * @see #bind(Activity)
     */
    public void addListener(final NavigationListener listener) {
        listeners.add(listener);
    }

    /**
     * Establishes communication with the custom tabs service. This call
     * is asynchronous: the binding is done via
     * {@link CustomTabsClient#bindCustomTabsService}
     * and the client is passed to {@link #connect(CustomTabsClient)} once
     * the service is connected.
     *
     * @param host activity that is going to launch a custom tab.
     * @see CustomTabsConnection
     * @see CustomTabsHelper#getPackageNameToUse(Activity)
     */
    public void bind(final Activity host) {
        //already binded
        if (client != null) return;

        final String packageName = CustomTabsHelper.getPackageNameToUse(host);

        //device doesn't have a valid custom tabs service
        if (packageName == null) return;

        // bind() only checks client, which is set later, so a second bind() before connect()
        // creates another connection and replaces this field.
        connection = new CustomTabsConnection(CustomTabsManager.this); //make connection.

        //async bind is executed here.
        CustomTabsClient.bindCustomTabsService(host, packageName, connection);
    }

    /**
     * Creates a new session if the client isn't null and session is still null.
     * <br/> If client is null then sets session to null as well.
     * <br/><b>Note:</b> Provides a CustomTabsCallback to the session which is
     * only called when Client is not null.
     *
     * @return the current session, or null when there is no client.
     */
    public CustomTabsSession getSession() {
        // The cached session is dropped whenever the client is gone. A new one is created on the
        // first call after reconnecting.
        if (client == null) session = null;
        else if (session == null) {
            //called when client is not null and session is not set.
            session = client.newSession(new CustomTabsCallback() {
                @Override
                public void onNavigationEvent(int navigationEvent, Bundle extras) {
                    super.onNavigationEvent(navigationEvent, extras);
                    //custom tab navigation events are passed here.
                    for (final NavigationListener listener : listeners) {
                        listener.onNavigationEvent(navigationEvent, extras);
                    }
                }
            });
        }
        return session;
    }

    /**
     * Calls {@link CustomTabsSession#mayLaunchUrl(Uri, Bundle, List)}
     * with given parameters as long as {@link #getSession()}
     * is not {@code null}.
     *
     * @param url         The likely next destination URL (or null).
     * @param extras      Extras included in the Bundle as per url might not be
     *                    necessary but might be used later.
     * @param otherLikely List of Bundle objects that might be useful to create
     *                    multiple speculation hits.
     * @return true if call to the client is successful, false otherwise.
     */
    public boolean mayLaunch(final Uri url, final Bundle extras, final List<Bundle> otherLikely) {
        //called when client is null, might want to call {@link bind(Activity)} method.
        if (client == null) return false;
        // Creates the session lazily if needed, which registers the navigation callback.
        final CustomTabsSession session = getSession();
        if (session == null) return false;
        else return session.mayLaunchUrl(url, extras, otherLikely);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Releases the Custom Tabs service connection.
     *
     * @param activity activity that launches a custom tab.
     */
    public void unbind(final Activity activity) {
        // Returns quietly when bind() never reached the service-binding step. Otherwise all state
        // is cleared so a later bind() starts fresh. Listeners are not notified here.
        if (connection == null) return;
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }

    /**
     * Handles navigation fallback for custom tabs.
     */
    public interface FallbackListener {
        void onFallback(Activity host, Uri url);
    }

    /**
     * Notifies navigation events for custom tabs.
     */
    public interface NavigationListener {
        void onDisconnected();

        void onConnected();

        void onNavigationEvent(int event, Bundle bundle);
    }
}
