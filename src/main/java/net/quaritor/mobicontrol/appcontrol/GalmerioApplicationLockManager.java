/*
 * Holds two package lists behind synchronized methods. blockInstalledPackages lives only in memory
 * and answers installation checks, including the allow or reject verdict that
 * verifyPackageInstallation sends to the policy manager. blockUninstallPackages mirrors the
 * device's unremovable set. Each change to it resends the whole list through
 * setUnremovablePackages and posts a PACKAGE_CHANGED message naming the affected package.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.galmerio.mdm.MdmPolicyManager;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GalmerioApplicationLockManager implements ApplicationLockManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalmerioApplicationLockManager.class);

    private final MdmPolicyManager galmerioPolicyManager;
    private final ComponentName deviceAdmin;
    /**
     * Sent whole on every change, so it must list every package that should stay unremovable, not
     * only the ones added here. It is filled lazily from the device by
     * loadDeviceUnremovablePackages.
     */
    private final List<String> blockUninstallPackages = new ArrayList<>();
    /**
     * Starts empty for each instance and is never persisted; the module binds this class as a
     * singleton so all callers share one list.
     */
    private final List<String> blockInstalledPackages = new ArrayList<>();
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public GalmerioApplicationLockManager(final MdmPolicyManager galmerioPolicyManager, @Admin final ComponentName deviceAdmin, final MessageBus messageBus,
                                         final Context context) {
        this.galmerioPolicyManager = galmerioPolicyManager;
        this.deviceAdmin = deviceAdmin;
        this.messageBus = messageBus;
        this.context = context;
    }

    /**
     * An empty list, as after a restart, is first filled with the installed packages the device
     * already holds unremovable, so that sending the whole list does not release them.
     */
    private void loadDeviceUnremovablePackages() {
        // A non-empty list counts as already loaded, so the device scan runs only when the list is
        // empty. This includes after every entry has been removed.
        if (!blockUninstallPackages.isEmpty()) {
            return;
        }
        // Flag 0 asks for basic package info only. The policy manager is then queried once per
        // installed package, so the cost grows with the number of installed apps.
        for (final PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            if (galmerioPolicyManager.isUnremovablePackage(deviceAdmin, packageInfo.packageName)) {
                blockUninstallPackages.add(packageInfo.packageName);
            }
        }
    }

    // notify listeners only about the affected package
    private void notifyOthers(final String packageName) {
        final MessageBundle bundle = new MessageBundle();
        bundle.putString("package", packageName);
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.PACKAGE_CHANGED", "", bundle));
    }

    @Override
    public synchronized void disableApplicationInstallation(final String packageName) {

        // Adds only when not yet blocked, so the list holds no duplicates. The own package always
        // reads as allowed, so it is never added.
        if (isApplicationInstallationAllowed(packageName)) {
            blockInstalledPackages.add(packageName);
        }
    }

    @Override
    public synchronized void disableApplicationUninstallation(final String pkg) {

        // A package the device already reports as unremovable is skipped entirely: no list change,
        // no policy call and no message.
        if (!galmerioPolicyManager.isUnremovablePackage(deviceAdmin, pkg)) {
            // Loading comes before adding. Otherwise the list could hold only pkg, and sending it
            // would drop the device's existing unremovable packages.
            loadDeviceUnremovablePackages();
            if (!blockUninstallPackages.contains(pkg)) {
                blockUninstallPackages.add(pkg);
            }
            // A false return is only logged with the list contents; pkg stays in the list and
            // listeners are still notified.
            if (!galmerioPolicyManager.setUnremovablePackages(deviceAdmin, blockUninstallPackages)) {
                LOGGER.error(StringUtils.join(blockUninstallPackages, ","));
            }
            notifyOthers(pkg);
        }
    }

    @Override
    public synchronized void enableApplicationInstallation(final String packageName) {
        // Removes only when currently blocked; List.remove(Object) drops the first match, which is
        // the only one given the duplicate check on add.
        if (!isApplicationInstallationAllowed(packageName)) {
            blockInstalledPackages.remove(packageName);
        }
    }

    @Override
    public synchronized void enableApplicationUninstallation(final String pkg, final boolean isManagedApp) {

        // Acts only when the device currently reports pkg as unremovable; isManagedApp has no
        // effect here.
        if (galmerioPolicyManager.isUnremovablePackage(deviceAdmin, pkg)) {
            loadDeviceUnremovablePackages();
            if (blockUninstallPackages.contains(pkg)) {
                blockUninstallPackages.remove(pkg);
            }
            if (!galmerioPolicyManager.setUnremovablePackages(deviceAdmin, blockUninstallPackages)) {
                LOGGER.error(StringUtils.join(blockUninstallPackages, ","));
            }
            notifyOthers(pkg);
        }
    }

    /**
     * A null packageName throws NullPointerException at the equals call.
     */
    public synchronized boolean isApplicationInstallationAllowed(final String packageName) {

        // installation of this application's own package is always allowed
        if (packageName.equals(context.getPackageName())) {
            return true;
        }

        return !blockInstalledPackages.contains(packageName);
    }

    public boolean isApplicationUninstallationAllowed(final String packageName) {
        // Reads the device policy directly rather than blockUninstallPackages, so it also reflects
        // unremovable packages this class never added.
        return !galmerioPolicyManager.isUnremovablePackage(deviceAdmin, packageName);
    }

    /**
     * Answers the pending install identified by packageInstallerId with 1 to allow or -1 to
     * reject. The decision rests only on blockInstalledPackages and the own-package exception.
     */
    public void verifyPackageInstallation(final String packageName, final int packageInstallerId) {

        if (isApplicationInstallationAllowed(packageName)) {
            LOGGER.debug("[app] package [{}] is verified and installation allowed", packageName);
            galmerioPolicyManager.allowInstallation(deviceAdmin, packageInstallerId, 1);
        } else {
            LOGGER.warn("[app] package [{}] is verified and installation rejected", packageName);
            galmerioPolicyManager.allowInstallation(deviceAdmin, packageInstallerId, -1);
        }
    }

}
