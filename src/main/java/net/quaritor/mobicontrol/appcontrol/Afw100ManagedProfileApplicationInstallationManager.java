/*
 * Extends the base installation manager for managed-profile installs, so that a session needing
 * user confirmation shows a persistent notification that opens the install intent.
 * onPendingUserAction records the session's package name and keys the notification by the hash of
 * that name. onFinished removes the record and cancels the same id, and the synchronous listener
 * also cancels a notification after its installed check. When no package name is known, a fixed
 * fallback id is used, so show and cancel still agree. The pendingPackageNames map is the state
 * shared between the callback that shows the notification and the one that cancels it.
 */
package net.quaritor.mobicontrol.appcontrol;

import executors.ExecutorQualifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.broadcast.ReceiverRegistrar;
import app.messagebus.MessageBus;
import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;
import app.util2.PackageInspector;
import app.util2.TimeOutFactory;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.core.R;

/**
 * The {@link Afw100ManagedProfileApplicationInstallationManager} handles the installation of applications on
 * the profile and shows a notification when an installation needs user action.
 */
@SuppressWarnings("PMD")
public class Afw100ManagedProfileApplicationInstallationManager extends AfwDefaultApplicationInstallationManager {

    /**
     * This notification id is used whenever a session's package name cannot be found, so every
     * install without a name shares this one id.
     */
    private static final int FALLBACK_INSTALLATION_ID = 748479;

    private final NotificationPresenter notificationMessageManager;
    private final TimeOutFactory timeOutFactory;
    private final PackageInstaller packageInstaller;
    /**
     * Maps session id to package name; it is filled when a notification is shown and emptied when
     * the session finishes. It is a concurrent map because onPendingUserAction is not
     * synchronized, while onFinished is.
     */
    private final Map<Integer, String> pendingPackageNames = new ConcurrentHashMap<>();

    /**
     * Constructor of {@link Afw100ManagedProfileApplicationInstallationManager}.
     *
     * @param context                        A {@link Context} that allow access to application-specific resources and classes.
     * @param timeOutService                 A {@link ExecutorService} passed to the base manager.
     * @param notificationMessageManager     {@link   NotificationPresenter}.
     * @param messageBus                     {@link MessageBus}.
     * @param packageManagerHelper           {@link PackageManagerHelper}.
     * @param packageInspector               Provides information about packages.
     * @param timeOutFactory                 {@link TimeOutFactory}.
     * @param unknownSourcesRestrictionProcessor to verify if need to enable/disable unknown sources restriction
     * @param receiverRegistrar              {@link ReceiverRegistrar}.
     */
    @Inject
    public Afw100ManagedProfileApplicationInstallationManager(final Context context,
                                                              final @ExecutorQualifier ExecutorService timeOutService,
                                                              final NotificationPresenter notificationMessageManager,
                                                              final MessageBus messageBus, final PackageManagerHelper packageManagerHelper,
                                                              final PackageInspector packageInspector,
                                                              final TimeOutFactory timeOutFactory,
                                                              UnknownSourcesRestrictionProcessor unknownSourcesRestrictionProcessor, ReceiverRegistrar receiverRegistrar) {
        super(context, timeOutService, messageBus, packageManagerHelper, packageInspector, timeOutFactory, unknownSourcesRestrictionProcessor, receiverRegistrar);
        this.notificationMessageManager = notificationMessageManager;
        // The installer is taken once from the context's package manager and used for session
        // lookups by id.
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.timeOutFactory = timeOutFactory;
    }

    private String getPackageNameForSession(final int sessionId) {
        // getSessionInfo returns null when the session is unknown or gone, so callers must handle
        // a null package name.
        final PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
        return (sessionInfo == null) ? null : sessionInfo.getAppPackageName();
    }

    @Override
    protected SynchronousApplicationInstallationListener createSynchronousListener(String requestId,
                                                                                   PendingActionListener pendingActionListener) {
        // requestId fills the listener's packageName parameter, so the listener cancels the
        // notification keyed by that string's hash.
        return new Afw100SyncApplicationInstallationListener(notificationMessageManager, requestId, timeOutFactory,
                getPackageNotificationSender(), pendingActionListener);
    }

    @Override
    protected synchronized void onFinished(final int sessionId, final boolean success) {
        // Base handling runs first; the install notification is cancelled afterwards, using the
        // package name remembered when the notification was shown.
        super.onFinished(sessionId, success);
        // The remembered name is preferred because the session may no longer be readable when it
        // finishes, and the session is looked up again only when nothing was stored. Example: a
        // notification shown with id h, the hash of the package name, is cancelled with h here
        // even if getSessionInfo now returns null.
        final String rememberedPackageName = pendingPackageNames.remove(sessionId);
        final String packageName = (rememberedPackageName != null) ? rememberedPackageName : getPackageNameForSession(sessionId);
        notificationMessageManager.cancel((packageName != null) ? packageName.hashCode() : FALLBACK_INSTALLATION_ID);
    }

    @Override
    void onPendingUserAction(final Context context, final Intent intent, final int sessionId) {
        // A null name is not stored, so onFinished repeats the lookup and may fall back to
        // FALLBACK_INSTALLATION_ID.
        final String packageName = getPackageNameForSession(sessionId);
        if (packageName != null) {
            pendingPackageNames.put(sessionId, packageName);
        }
        // The session's pending user intent is turned into the install intent that the
        // notification opens.
        final Intent installIntent = createInstallIntentFromPendingUserIntent(context, intent);
        final NotificationData notificationData = new NotificationWithIntentBuilder(installIntent)
                .setTitle(context.getString(R.string.str_app_install_required_title))
                .setText(context.getString(R.string.str_app_install_required_description))
                .setId((packageName != null) ? packageName.hashCode() : FALLBACK_INSTALLATION_ID)
                .setPersistent()
                .setOnlyAlertOnce()
                .setVibrate()
                .build();
        // The ticker text is the title, a dash, and the lowercased description.
        notificationMessageManager.show(R.drawable.ic_notification, notificationData, notificationData.getTitle() + " - " + notificationData.getText().toLowerCase());
        // The base manager is told of the pending action only after the notification is shown.
        onPendingAction(sessionId);
    }

    private static class Afw100SyncApplicationInstallationListener extends SynchronousApplicationInstallationListener {

        private final NotificationPresenter notificationMessageManager;
        private final String packageName;

        Afw100SyncApplicationInstallationListener(NotificationPresenter notificationMessageManager,
                                                  String packageName,
                                                  TimeOutFactory timeOutFactory,
                                                  PackageNotificationSender packageNotificationSender,
                                                  PendingActionListener pendingActionListener) {
            super(timeOutFactory, packageName, packageNotificationSender, pendingActionListener);
            this.notificationMessageManager = notificationMessageManager;
            this.packageName = packageName;
        }

        @Override
        public boolean isPackageInstalled() {
            // The base check runs first and its result is returned unchanged; the notification is
            // cancelled whether or not the package was found.
            final boolean result = super.isPackageInstalled();
            notificationMessageManager.cancel((packageName != null) ? packageName.hashCode() : FALLBACK_INSTALLATION_ID);
            return result;
        }
    }
}
