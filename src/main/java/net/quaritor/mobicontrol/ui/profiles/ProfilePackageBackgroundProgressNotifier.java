/*
 * Keeps one system notification up to date as profile packages download and install, driven by
 * broadcasts whose action names a stage. onProcess fetches the NotificationManager, creates a
 * single NotificationCompat.Builder on first use and then sends the intent's extras to the handler
 * for that stage. All stages rebuild the same notification id from the shared builder, so settings
 * made in one stage persist into later ones unless overwritten. Download-progress updates are
 * throttled by lastProgressUpdateTime, while the installing and finished stages reset it so the
 * next progress update is shown at once. setPendingIntent only takes effect if it is called before
 * the builder is created.
 */
package net.quaritor.mobicontrol.ui.profiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.notification.NotificationChannels;

import app.util2.RemoteResolutions;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.core.R;

import androidx.core.app.NotificationCompat;

public class ProfilePackageBackgroundProgressNotifier extends BroadcastReceiverWrapper {
    /**
     * One fixed id is used for every stage, so each notify call replaces the previous notification
     * rather than adding another.
     */
    private static final int PROGRESS_ID = -1951535091;
    /**
     * Minimum milliseconds between displayed download-progress updates. Faster updates are
     * dropped.
     */
    private static final long TIME_STEP = 500;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;

    private NotificationCompat.Builder builder;
    private long lastProgressUpdateTime;

    /**
     * Produces the summary text. For example, 3 installed and 1 failed gives the long success text
     * for 3 followed directly by the short failure text for 1, and 1 failed with none installed
     * gives the long failure text. When both counts are zero, the result is an empty string.
     */
    private static String getContentString(Context context, int failedPackages, int installedPackages) {
        String statusString = "";
        if (installedPackages > 0) {
            statusString += getLongPackageStatusString(context, R.string.pvp_installation_complete_success_format, installedPackages);
        }
        if (failedPackages > 0) {
            if (installedPackages > 0) {
                statusString += getShortPackageStatusString(context, R.string.pvp_installation_complete_with_failures_format, failedPackages);
            } else {
                statusString += getLongPackageStatusString(context, R.string.pvp_installation_complete_with_failures_format, failedPackages);
            }
        }
        return statusString;
    }

    /**
     * Formats the count as a pluralised package phrase from R.plurals.pvp_package before inserting
     * it into the format.
     */
    private static String getLongPackageStatusString(Context context, int resId, int nPackages) {
        return context.getString(
                resId,
                context.getResources().getQuantityString(R.plurals.pvp_package, nPackages, nPackages));
    }

    /**
     * Inserts the bare count as a string, without the plural wording used by the long form.
     */
    private static String getShortPackageStatusString(Context context, int resId, int nPackages) {
        return context.getString(
                resId,
                String.valueOf(nPackages));
    }

    private void handleDownloadProgressUpdate(Context context, Bundle data) {
        long currentTime = System.currentTimeMillis();

        // Updates arriving within TIME_STEP of the last displayed one are discarded. A reset to 0
        // by the other stages always lets the next update through.
        if (currentTime - lastProgressUpdateTime < TIME_STEP) {
            return;
        }

        Object[] arguments = new Object[] { data.getString("packageName") };
        int downloaded = data.getInt("packageDownloadedSize", 0);
        int total = data.getInt("packageTotalSize", 0);
        int currentPackage = data.getInt("packageNumber", 0);
        int packagesToDownload = data.getInt("totalPackages", 0);

        // Shows a determinate bar of downloaded out of total. Missing size extras default to 0,
        // which gives an empty bar.
        Notification notification = builder.setProgress(total, downloaded, false)
                .setWhen(0)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.pvp_download_progress_notification_format, arguments))
                .setContentText(context.getString(R.string.pvp_download_progress_packages_format, currentPackage, packagesToDownload))
                .setOngoing(true)
                .build();

        notificationManager.notify(PROGRESS_ID, notification);
        lastProgressUpdateTime = currentTime;
    }

    private void handleInstallationDone(Context context, Bundle data) {
        int failedPackages = data.getInt("failedPackages", 0);
        int installedPackages = data.getInt("installedPackages", 0);
        String contentString = getContentString(context, failedPackages, installedPackages);

        // Clears the progress bar and marks the notification as not ongoing, so together with
        // auto-cancel the user can dismiss it. The time is set to now, unlike the other stages.
        builder.setContentTitle(context.getString(R.string.pvp_installation_complete))
                .setContentText(contentString)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setWhen(System.currentTimeMillis())
                .setProgress(0, 0, false)
                .setOngoing(false);

        notificationManager.notify(PROGRESS_ID, builder.build());
        lastProgressUpdateTime = 0;
    }

    private void handlePackageInstalling(Context context, Bundle data) {
        // The package name is read from the "Package" extra, whereas download progress reads
        // "packageName".
        Object[] arguments = new Object[] { data.getString("Package") };
        int currentPackage = data.getInt("packageNumber", 0);
        int packagesToDownload = data.getInt("totalPackages", 0);

        // Uses an indeterminate bar because install progress carries no size data. The counter
        // reuses the download format with the package number and total.
        Notification notification = builder.setProgress(0, 0, true)
                .setWhen(0)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.pvp_installation_progress_notification_format, arguments))
                .setContentText(context.getString(R.string.pvp_download_progress_packages_format, currentPackage, packagesToDownload))
                .setOngoing(true)
                .build();
        notificationManager.notify(PROGRESS_ID, notification);
        lastProgressUpdateTime = 0;
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        // The manager is fetched again on every broadcast, so it always comes from the current
        // context.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Created once and kept for this receiver instance. The content intent is attached only
        // here, using whatever pendingIntent holds at that moment.
        if (builder == null) {
            builder = new NotificationCompat.Builder(context, NotificationChannels.getDefaultChannelId(context));
            Bitmap bitmap = RemoteResolutions.loadBitmap(context, R.drawable.icon);
            builder.setAutoCancel(true).setContentIntent(pendingIntent);

            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        }

        // Actions other than these three are ignored after the builder setup.
        if ("net.quaritor.mobicontrol.ProfilePackageDownloadListener.PACKAGE_INSTALLATION_STARTED".equals(intent.getAction())) {
            handlePackageInstalling(context, intent.getExtras());
        } else if ("net.quaritor.mobicontrol.ProfilePackageDownloadListener.PACKAGE_INSTALLATION_PROGRESS".equals(intent.getAction())) {
            handleDownloadProgressUpdate(context, intent.getExtras());
        } else if ("net.quaritor.mobicontrol.ProfilePackageDownloadListener.INSTALLATION_FINISHED".equals(intent.getAction())) {
            handleInstallationDone(context, intent.getExtras());
        }
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
