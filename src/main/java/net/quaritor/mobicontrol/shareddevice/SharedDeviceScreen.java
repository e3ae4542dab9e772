/*
 * Hosts the shared-device login page in a WebView and sends the user back out when that page
 * cannot be reached. The injected screen builds one SharedDeviceRedirectTracker and hands it, with
 * the whitelist and certificate store, to the SharedDeviceWebViewClient that each SharedDeviceView
 * installs. The activity drives each view. onStart hooks the scroll listener and, when kiosk auth
 * is off and local login is required, subscribes to configuration-change messages and loads the
 * login URL. onStop removes the hooks. Load failures come back from the web view client through
 * onUnreachable, which blanks the page and shows an error dialog whose OK button leaves the
 * screen.
 */
package net.quaritor.mobicontrol.shareddevice;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.shareddevice.CookieCleaner;
import app.shareddevice.UrlWhitelistManager;
import app.certificate.ClientCertificateManager;
import communication.ConnectionController;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SharedDeviceScreen {

    private static final Logger LOG = LoggerFactory.getLogger(SharedDeviceScreen.class);

    private final ConnectionController connectivity;
    private final MessageBus eventBus;
    private final SharedDeviceManager sharedDeviceSettings;
    private final UrlWhitelistManager hostWhitelist;
    private final LockdownSettingsStore multiUserManager;
    private final ClientCertificateManager certificateStore;
    /**
     * Built here rather than injected, so this one tracker gets page loads from every view the
     * screen creates. The cookie cleaner reaches it only through this constructor.
     */
    private final SharedDeviceRedirectTracker urlNavigator;

    @Inject
    SharedDeviceScreen(ConnectionController connectivity,
                       MessageBus eventBus,
                       SharedDeviceManager sharedDeviceSettings,
                       CookieCleaner cookieCleaner,
                       UrlWhitelistManager hostWhitelist,
                       LockdownSettingsStore multiUserManager,
                       ClientCertificateManager certificateStore
    ) {
        this.connectivity = connectivity;
        this.eventBus = eventBus;
        this.sharedDeviceSettings = sharedDeviceSettings;
        this.hostWhitelist = hostWhitelist;
        this.multiUserManager = multiUserManager;
        this.certificateStore = certificateStore;
        this.urlNavigator = new SharedDeviceRedirectTracker(eventBus, sharedDeviceSettings, cookieCleaner);
    }

    /**
     * Skips the post when the activity is null or already finishing, so callbacks that arrive
     * after the screen closes are dropped. Any exception goes to Preconditions.fail instead of
     * propagating. That includes one thrown by the runnable itself when the caller is already on
     * the UI thread and it runs at once.
     */
    public static void runOnUiThreadIfAlive(Activity activity, Runnable runnable) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(runnable);
            }
        } catch (Exception exc) {
            Preconditions.fail(exc);
        }
    }

    SharedDeviceView createView(Activity activity, SwipeRefreshLayout refreshLayout, WebView webView) {
        return new SharedDeviceView(activity, refreshLayout, webView);
    }

    /**
     * Binds one activity's refresh layout and WebView to the screen, and receives
     * configuration-change messages from the bus and unreachable reports from its own web view
     * client.
     */
    final class SharedDeviceView implements MessageReceiver,
            SharedDeviceWebViewClient.UnreachableListener {

        private final Activity activity;
        private final SwipeRefreshLayout refreshLayout;
        private final WebView webView;
        private final SharedDeviceWebViewClient webViewClient;
        private final ViewTreeObserver.OnScrollChangedListener scrollListener;

        /**
         * The no-argument Handler uses the calling thread's Looper, so the back press runs after
         * the current callback, such as the dialog click, has returned rather than inside it.
         */
        private void scheduleGoBack() {
            new Handler().post(this::goBack);
        }

        private void goBack() {
            // Checks the activity again at run time, since it may have started finishing between
            // the post and this call.
            runOnUiThreadIfAlive(activity, activity::onBackPressed);
        }

        private void onErrorDialogOk(DialogInterface dialog, int id) {
            dialog.dismiss();
            scheduleGoBack();
        }

        /**
         * Loads the configured login page only while connected; when no URL is configured nothing
         * is loaded. The remembered URL is cleared first, so the first request of the new load is
         * reported with no referrer.
         */
        private void loadSharedDeviceUrl() {
            if (connectivity.isConnected()) {
                Optional<String> url = sharedDeviceSettings.getLoginPageUrl();
                if (url.isPresent()) {
                    webViewClient.clearLastRequestedUrl();
                    webView.loadUrl(url.get());
                    // Stops the pull-to-refresh spinner when this load was started by a swipe.
                    refreshLayout.setRefreshing(false);
                }
            } else {
                LOG.debug("No connection to the server is present, showing unreachable dialog");
                showUnreachableDialog();
            }
        }

        private void showUnreachableDialog() {
            // Blanking the WebView first keeps the failed page from showing behind the dialog.
            webView.loadUrl("about:blank");
            AlertDialogContentBuilder.createAlertDialogContentBuilder(activity)
                    .setIcon(R.drawable.ic_alert_dialog_has_error)
                    .setTitle(R.string.shared_device_error_dialog_login_logout)
                    .setMessage(R.string.shared_device_error_dialog_message_body)
                    .setPositiveButton(R.string.messagebox_ok, this::onErrorDialogOk)
                    .show();
        }

        /**
         * Called from SharedDeviceWebViewClient's error callbacks. Going through
         * runOnUiThreadIfAlive puts the dialog on the UI thread and skips it once the activity is
         * finishing.
         */
        @Override
        public void onUnreachable(WebView view) {
            runOnUiThreadIfAlive(activity, this::showUnreachableDialog);
        }

        void onPause() {
        }

        /**
         * Leaves the screen only when local login is no longer required; otherwise the user stays
         * on the login page.
         */
        void checkUserNameAndExit() {
            if (!sharedDeviceSettings.isLocalLoginRequired()) {
                scheduleGoBack();
            }
        }

        void onStart() {
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            // The subscription and the load happen only when kiosk authentication is off and local
            // login is required; the scroll listener is added in every case.
            if (!multiUserManager.isKioskAuthEnabled()
                    && sharedDeviceSettings.isLocalLoginRequired()) {
                eventBus.registerListener("net.quaritor.mobicontrol.multiuser.configuration_changed", this);
                loadSharedDeviceUrl();
            }
        }

        void onStop() {
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            // Runs in every case, even when onStart skipped the registration.
            eventBus.unregisterListener("net.quaritor.mobicontrol.multiuser.configuration_changed", this);
        }

        @Override
        public void receive(Message2 message) {
            // Reloads on the UI thread, so the WebView is touched only there whatever thread
            // delivers the message.
            if (message.hasDestination("net.quaritor.mobicontrol.multiuser.configuration_changed")) {
                runOnUiThreadIfAlive(activity, this::loadSharedDeviceUrl);
            }
        }

        private SharedDeviceView(Activity activity, SwipeRefreshLayout refreshLayout, WebView webView) {
            this.activity = activity;
            this.refreshLayout = refreshLayout;
            this.webView = webView;
            // Passes this view as the UnreachableListener and the screen's tracker as the
            // page-load listener, so every view from this screen reports into the same tracker.
            this.webViewClient = new SharedDeviceWebViewClient(this, urlNavigator, hostWhitelist, certificateStore);
            this.webView.setWebViewClient(this.webViewClient);

            // Pull-to-refresh is enabled only while the page sits at the top. At a getScrollY() of
            // 120 a downward swipe scrolls the page instead of reloading.
            scrollListener = () -> refreshLayout.setEnabled(webView.getScrollY() == 0);
            // A swipe reloads through the same connectivity check as the first load.
            refreshLayout.setOnRefreshListener(this::loadSharedDeviceUrl);
        }
    }

}
