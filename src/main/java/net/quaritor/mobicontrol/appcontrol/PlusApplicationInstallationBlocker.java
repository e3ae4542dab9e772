/*
 * Reacts to package-installed bus messages by uninstalling a new package that conflicts with the
 * current application control list. blockInstallation reads the package name from the message
 * extras and loads the list from settings. In whitelist mode it removes packages missing from the
 * list; in blacklist mode it removes packages on the list; in any other mode it does nothing.
 * Removal goes through ApplicationInstallationService, and its ApplicationServiceException passes
 * on to the caller.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Responsible for blocking incorrect application installation.
 * <p>
 * That class watch for net.quaritor.mobicontrol.PACKAGE_INSTALLED messages.
 */
@Subscriber
public class PlusApplicationInstallationBlocker {

    private final ApplicationControlSettingsStorage settings;
    private final ApplicationInstallationService applicationInstallationService;

    @Inject
    public PlusApplicationInstallationBlocker(final ApplicationControlSettingsStorage settings,
                                              final ApplicationInstallationService applicationInstallationService) {
        this.settings = settings;
        this.applicationInstallationService = applicationInstallationService;
    }

    /**
     * Blacklist rule: only a package that is on the list gets uninstalled.
     */
    private void blockBlacklisted(String packageName, ApplicationList applicationList) throws ApplicationServiceException {
        if (applicationList.containsPackageName(packageName)) {
            applicationInstallationService.uninstallApplication(packageName);
        }
    }

    /**
     * Whitelist rule, the reverse: any package not on the list gets uninstalled.
     */
    private void blockNotWhitelisted(String packageName, ApplicationList applicationList) throws ApplicationServiceException {
        if (!applicationList.containsPackageName(packageName)) {
            applicationInstallationService.uninstallApplication(packageName);
        }
    }

    /**
     * Subscribes with an empty action to messages whose value is the package-installed identifier.
     */
    @Subscriptions(@Subscription(action = "", value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void blockInstallation(Message2 message) throws ApplicationServiceException {
        // The installed package name is carried under the "package" extra key.
        String packageName = message.getExtraData().getString("package");
        // The list is read fresh for each message, so a change to the settings takes effect at the
        // next install.
        ApplicationList applicationList = settings.getApplicationList();
        if (applicationList.isSameMode(ProgramControlMode.WHITELIST)) {
            blockNotWhitelisted(packageName, applicationList);
        } else if (applicationList.isSameMode(ProgramControlMode.BLACKLIST)) {
            blockBlacklisted(packageName, applicationList);
        }
    }
}
