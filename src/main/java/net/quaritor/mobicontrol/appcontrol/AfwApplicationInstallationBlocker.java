/*
 * Listens on the message bus for package-installed messages. It hides a newly installed package
 * when the device is not in admin mode, the stored application list is in blacklist mode, and the
 * package appears in that list after macro expansion. Hiding goes through the application control
 * manager, and a failure is only logged.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Subscriber;

@Subscriber
public class AfwApplicationInstallationBlocker {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwApplicationInstallationBlocker.class);
    private final ApplicationControlSettingsStorage settings;
    private final ApplicationControlManager applicationControlManager;
    private final Context context;
    private final AdminModeManager adminModeManager;

    @Inject
    public AfwApplicationInstallationBlocker(ApplicationControlSettingsStorage settings,
                                             ApplicationControlManager applicationControlManager,
                                             Context context,
                                             AdminModeManager adminModeManager) {
        this.settings = settings;
        this.applicationControlManager = applicationControlManager;
        this.context = context;
        this.adminModeManager = adminModeManager;

    }

    /**
     * Logs and swallows the control manager's exception, so the subscriber method always returns
     * normally.
     */
    @SuppressLint("VisibleForTests")
    private void blockBlacklistedApplication(final String packageName) {
        try {
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            LOGGER.error("Failed to disable new blacklisted application {}", packageName, e);
        }
    }

    /**
     * The application list is read from settings on every message, so a policy change takes effect
     * for the next install without re-subscribing.
     */
    @Subscriptions(@Subscription(action = "", value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void blockInstallation(final Message2 message) {
        final String packageName = message.getExtraData().getString("package");
        final ApplicationList blackListOrWhiteList = settings.getApplicationList();

        // The checks short-circuit in this order. Admin mode skips everything. A non-blacklist
        // list skips the macro expansion. Only then is the list expanded against the context and
        // searched for the installed package name.
        if (!adminModeManager.isAdminMode() &&
                blackListOrWhiteList.isSameMode(ProgramControlMode.BLACKLIST) &&
                AfwApplicationControlHelper.getMacroParseList(blackListOrWhiteList.getPackageNames(), context).contains(packageName)) {
            blockBlacklistedApplication(packageName);
        }
    }
}
