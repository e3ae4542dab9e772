/*
 * Wraps the application manager and package manager helper so that callers never receive
 * ManagerGenericException. Each public method forwards its call unchanged to one delegate. On that
 * exception it logs a warning and returns a fixed fallback: null for a single application's info,
 * an empty collection for lists, false for the running check and for data wipe, and true for the
 * non-system-activity check. Callers therefore cannot tell a failed lookup from a genuine empty or
 * negative answer.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationService {
    /**
     * The same short log message is used for every failure; the attached exception carries the
     * detail.
     */
    private static final String MANAGER_GENERIC_EXCEPTION_MESSAGE = "ManagerGenericException";
    //@formatter:off
    private static final List<String> SYSTEM_ACTIVITY_DESCRIPTORS = new LinkedList<>(Arrays.asList(
            "ComponentInfo{com.android.settings/com.android.settings.SecuritySettings}",
            "ComponentInfo{com.android.settings/com.android.settings.CredentialStorage}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockGeneric}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPassword}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPattern}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPatternTutorial}",
            "ComponentInfo{com.android.settings/com.android.settings.ConfirmLockPassword}",
            "ComponentInfo{com.android.facelock/com.android.facelock.FaceLockTutorial}",
            "ComponentInfo{com.android.facelock/com.android.facelock.SetupFaceLock}",
            "ComponentInfo{com.android.settings/com.android.settings.CryptKeeper}",
            "ComponentInfo{com.android.settings/com.android.settings.Settings$CryptKeeperSettingsActivity}"
    ));
    //@formatter:on

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationService.class);

    private final ApplicationManager applicationManager;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public ApplicationService(final ApplicationManager applicationManager, final PackageManagerHelper packageManagerHelper) {
        this.applicationManager = applicationManager;
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * Returns null both when the delegate fails and whenever the delegate itself returns null, so
     * callers must null-check.
     */
    public ApplicationInfo getApplicationInfo(final String packageName) {
        try {
            return this.applicationManager.getApplicationInfo(packageName);
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        return null;
    }

    /**
     * The empty list returned on failure comes from Collections.emptyList and cannot be modified.
     */
    public List<ApplicationInfo> getApplicationsInfo() {
        try {
            return this.applicationManager.getApplicationsInfo();
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        return Collections.emptyList();
    }

    /**
     * Asks only for non-system apps by passing the NONSYSTEM type.
     */
    public List<String> getInstalledPrograms() {
        try {
            return this.applicationManager.getInstalledApps(ApplicationManager.Types.NONSYSTEM);
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        return Collections.emptyList();
    }

    /**
     * The fallback is an empty immutable list, which still satisfies the ImmutableCollection
     * return type.
     */
    public ImmutableCollection<String> getNonSotiLaunchers() {
        try {
            return this.packageManagerHelper.getNonSotiLaunchers();
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        return ImmutableList.of();
    }

    /**
     * A failed check reports the package as not running.
     */
    public boolean isApplicationRunning(final String packageName) {
        try {
            return this.applicationManager.isApplicationRunning(packageName);
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        return false;
    }

    /**
     * Returns true when none of the listed security, lock-screen, credential, face-lock or
     * encryption settings screens is in the foreground.
     */
    public boolean isNonSystemActivityActive() {
        try {
            return !this.applicationManager.anyForegroundActivities(SYSTEM_ACTIVITY_DESCRIPTORS);
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        // Falls back to true, so a failed query is treated the same as having no protected
        // settings screen open.
        return true;
    }

    /**
     * Returns false both when the wipe fails and when the delegate reports it did not wipe.
     */
    public boolean wipeApplicationData(final String packageName) {
        try {
            return this.applicationManager.wipeApplicationData(packageName);
        } catch (ManagerGenericException e) {
            LOGGER.warn(MANAGER_GENERIC_EXCEPTION_MESSAGE, e);
        }
        return false;
    }

}
