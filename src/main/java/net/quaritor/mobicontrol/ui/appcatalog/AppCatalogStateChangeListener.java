/*
 * Reacts to two catalog bus destinations. Download requests start a download and install through
 * CatalogProcessor, and install-state changes post or cancel a per-app notification. receive
 * dispatches on the destination and ignores any other. Failures reach the user as toasts.
 * Notification ids are computed from the app id alone, so the cancel for an uninstalled app
 * targets the id that was used when its install notification was posted.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.Arrays;

import net.quaritor.mobicontrol.core.R;

import app.catalog.AppCatalogEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBundle;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriber;

import toast.ToastManager;

/**
 * Listens for inter-module changes in app catalog.
 */
@Singleton
@Subscriber
public class AppCatalogStateChangeListener implements MessageReceiver {
    /**
     * Supplies the upper bits of every install notification id; the low 16 bits come from the app
     * id through the mask below.
     */
    private static final int INSTALLED_NOTIFY_BASE_ID = 0xbeef0000;
    private static final int INSTALLED_APP_ID_MASK = 0x0000ffff;
    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogStateChangeListener.class);
    private static final String[] DESTINATIONS = new String[]{
            "net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED",
            "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD"
    };

    private final Context context;
    private final NotificationPresenter notificationMessageManager;
    private final CatalogProcessor catalogProcessor;
    private final ToastManager toastManager;

    @Inject
    public AppCatalogStateChangeListener(Context context,
                                         NotificationPresenter notificationMessageManager,
                                         CatalogProcessor catalogProcessor,
                                         ToastManager toastManager) {
        this.context = context;
        this.notificationMessageManager = notificationMessageManager;
        this.catalogProcessor = catalogProcessor;
        this.toastManager = toastManager;
    }

    /**
     * Returns a copy, so callers cannot alter the stored array.
     */
    public static String[] getDestinations() {
        return Arrays.copyOf(DESTINATIONS, DESTINATIONS.length);
    }

    /**
     * Falls back to the package name itself when the package isn't found or no info comes back, so
     * the notification title and the toast still get a value.
     */
    private String getInstalledAppName(final String appId) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appId, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return (String) context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.warn("Error determining app name", e);
        }

        return appId;
    }

    /**
     * Adds the id's length to its hash, keeps the low 16 bits and ORs them under the base. Int
     * overflow in the sum does no harm, because only the masked bits survive. For example, a sum
     * of 0x12345 keeps 0x2345, giving base | 0x2345. Ids whose sums share those 16 bits share one
     * notification.
     */
    private static int getNotificationIdFromEntry(String appId) {
        return INSTALLED_NOTIFY_BASE_ID | (INSTALLED_APP_ID_MASK & (appId.length() + appId.hashCode()));
    }

    @SuppressLint("CheckResult")
    private void handleDownload(Message2 message2) {
        String appId = message2.getData().getString(CatalogConstants.BUNDLE_APP_ID);
        AppCatalogEntry entry = catalogProcessor.getEntryByAppId(appId);
        if (entry == null) {
            LOGGER.debug("unable to download {}, it does not exist", appId);
            return;
        }
        if (catalogProcessor.isInstallationInProgress(entry)) {
            LOGGER.debug("Installation of {} is already in progress, ignoring event", appId);
            return;
        }
        try {
            catalogProcessor.beginDownloadAndInstall(entry);
        } catch (IOException e) {
            LOGGER.error("Failed with I/O error", e);
            showToast(context.getString(R.string.str_toast_download_failed));
        }
    }

    /**
     * Reads the 'appId' and 'isInstalled' keys, which are the same strings as
     * CatalogConstants.BUNDLE_APP_ID and BUNDLE_APP_IS_INSTALLED.
     */
    private void handleInstallChanged(Message2 event) {
        MessageBundle metadata = event.getData();
        notifyAppInstallStateChanged(metadata.getString("appId"),
                metadata.getBoolean("isInstalled"));
    }

    private void notifyAppInstallStateChanged(final String appId, final boolean installed) {
        final int notificationId = getNotificationIdFromEntry(appId);

        // An installed package without a launch intent gets neither a notification nor a toast.
        if (installed) {
            final Intent activateApp = context.getPackageManager().getLaunchIntentForPackage(appId);
            if (activateApp != null) {
                final NotificationData notificationData = new NotificationWithIntentBuilder(activateApp)
                        .setTitle(getInstalledAppName(appId))
                        .setText(context.getString(R.string.str_app_successfully_installed))
                        .setId(notificationId)
                        .setPersistent()
                        .setVibrate()
                        .build();
                notificationMessageManager.show(R.drawable.app_cat_icon_def,
                        notificationData,
                        notificationData.getTitle() + " - " + notificationData.getText().toLowerCase());
                // Looks up the app label a second time for the toast text.
                showToast(context.getString(R.string.str_app_shortcut_created, getInstalledAppName(appId)));
            }
        } else {
            // Cancels by the same derived id, so the package does not need to be looked up once it
            // is gone.
            notificationMessageManager.cancel(notificationId);
        }
    }

    private void showToast(String message) {
        toastManager.show(message);
    }

    /**
     * Compares against the same literals as DESTINATIONS; a message for neither destination does
     * nothing.
     */
    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        if (message.isDestination("net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED")) {
            this.handleInstallChanged(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD")) {
            this.handleDownload(message);
        }
    }

}
