/*
 * Handles uninstall control on managed profiles. enableApplicationUninstallation lifts an
 * uninstall block through the lock manager only when the block manager reports one for the
 * package. processUninstallIntent turns an uninstall intent into a persistent notification that is
 * titled with the app's label and keyed by the hash of the package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;

import java.util.Locale;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link Afw100ManagedProfileApplicationUninstallationManager} processes DPC request to disable/enable
 * the ability for the uninstallation of a specified
 * package.
 */
public final class Afw100ManagedProfileApplicationUninstallationManager extends GenericApplicationUninstallationManager {
    private final Context context;
    private final AfwAppUninstallBlockManager afwAppUninstallBlockManager;
    private final ApplicationLockManager applicationLockManager;
    private final NotificationPresenter notificationMessageManager;
    private final PackageManagerHelper packageManagerHelper;

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw100ManagedProfileApplicationUninstallationManager.class);

    /**
     * The main constructor.
     *
     * @param context                       Android context object.
     * @param afwAppUninstallBlockManager   {@link AfwAppUninstallBlockManager}.
     * @param applicationLockManager        {@link ApplicationLockManager}.
     * @param notificationMessageManager    {@link NotificationPresenter}.
     * @param packageManagerHelper          {@link PackageManagerHelper}.
     */
    @Inject
    public Afw100ManagedProfileApplicationUninstallationManager(
            final Context context,
            final AfwAppUninstallBlockManager afwAppUninstallBlockManager,
            final ApplicationLockManager applicationLockManager,
            final NotificationPresenter notificationMessageManager,
            final PackageManagerHelper packageManagerHelper) {

        super(context, applicationLockManager);

        this.context = context;
        this.afwAppUninstallBlockManager = afwAppUninstallBlockManager;
        this.applicationLockManager = applicationLockManager;
        this.notificationMessageManager = notificationMessageManager;
        this.packageManagerHelper = packageManagerHelper;
    }

    @Override
    public void enableApplicationUninstallation(final String packageName, final int options) {
        LOGGER.debug("Package {}", packageName);

        // When no block is reported the call does nothing, so packages without a block are left as
        // they are.
        final boolean globalBlock = afwAppUninstallBlockManager.isUninstallBlocked(packageName);
        if(globalBlock){
            // Only the force-uninstall option is read from options, and it is passed on as a
            // boolean.
            applicationLockManager.enableApplicationUninstallation(packageName, ApplicationUninstallationOptions.hasForceUninstallOption(options));
        }
    }

    @Override
    public void processUninstallIntent(final Intent intent, final String packageName) {
        // packageName must not be null, because it supplies both the label lookup and, through
        // hashCode, the notification id; unlike the install manager, there is no fallback id.
        final NotificationData notificationData = new NotificationWithIntentBuilder(intent)
                .setTitle(context.getString(R.string.str_app_uninstall_required_title, packageManagerHelper.getPackageApplicationLabel(packageName)))
                .setText(context.getString(R.string.str_app_uninstall_required_description))
                .setId(packageName.hashCode())
                .setPersistent()
                .setOnlyAlertOnce()
                .setVibrate()
                .build();
        // The ticker text is the title, a dash, and the description lowercased in the default
        // locale.
        notificationMessageManager.show(R.drawable.ic_notification, notificationData, notificationData.getTitle() + " - " + notificationData.getText().toLowerCase(Locale.getDefault()));
        LOGGER.debug("Package {}", packageName);
    }
}
