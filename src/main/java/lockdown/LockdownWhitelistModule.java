/*
 * Builds two string lists when the module is configured and binds them as named List<String>
 * instances. "allowed Components" lists settings screens the user may still open during lockdown,
 * mostly for changing the lock password and enrolling fingerprints. "Blocked Packages" lists
 * packages and activities to block. The suspending restriction class takes both as constructor
 * arguments. Subclasses extend either list by overriding addAllowedActivities or
 * addBlockedPackages.
 */
package lockdown;

import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;

import app.modules.BaseBindingsModule;

/**
 * Binds the list of allowed components and the list of blocked packages and activities used during lockdown.
 */
public abstract class LockdownWhitelistModule extends BaseBindingsModule {

    private static final String GOOGLE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";

    /**
     * Entries use the flattened component form "package/.Class", where the leading dot makes the
     * class name relative to the package. Fingerprint screens are listed under both the
     * .fingerprint and .biometrics.fingerprint paths.
     */
    private void addFingerprintActivities(List<String> activities) {
        activities.add("com.android.settings/.fingerprint.FingerprintEnrollFindSensor");
        activities.add("com.android.settings/.fingerprint.FingerprintEnrollEnrolling");
        activities.add("com.android.settings/.fingerprint.FingerprintEnrollFinish");
        activities.add("com.android.settings/.fingerprint.RegisterFingerprint");
        activities.add("com.android.settings/.biometrics.fingerprint.FingerprintEnrollIntroduction");
        activities.add("com.android.settings/.biometrics.fingerprint.FingerprintEnrollSidecar");
        activities.add("com.android.settings/.biometrics.fingerprint.FingerprintSettings");

        activities.add("com.android.settings/.biometrics.BiometricEnrollActivity");
        activities.add("com.android.settings/.biometrics.BiometricEnrollBase");
    }

    /**
     * Adds the activities the user needs while changing the lock screen password.
     */
    private void addPasswordActivities(List<String> activities) {
        // The three helpers only append, so their order sets list positions, not contents.
        addConfirmLockActivities(activities);
        addChooseLockActivities(activities);
        addFingerprintActivities(activities);

        activities.add("com.android.settings/.password.SetNewPasswordActivity");
        activities.add("com.android.settings/.password.SetNewPasswordActivity$InternalActivity");
    }

    /**
     * A "$" marks a nested activity class, which has its own component name apart from its outer
     * class, so both are listed.
     */
    private void addChooseLockActivities(List<String> activities) {
        activities.add("com.android.settings/.ChooseLock");
        activities.add("com.android.settings/.ChooseLockAdditionalPin");
        activities.add("com.android.settings/.ChooseLockGeneric");
        activities.add("com.android.settings/.ChooseLockPassword");
        activities.add("com.android.settings/.ChooseLockPattern");
        activities.add("com.android.settings/.ChooseLockPatternTutorial");

        activities.add("com.android.settings/.password.ChooseLock");
        activities.add("com.android.settings/.password.ChooseLockAdditionalPin");
        activities.add("com.android.settings/.password.ChooseLockGeneric");
        activities.add("com.android.settings/.password.ChooseLockPassword");
        activities.add("com.android.settings/.password.ChooseLockPattern");
        activities.add("com.android.settings/.password.ChooseLockPatternTutorial");

        activities.add("com.android.settings/.lockscreen.ChooseLockGeneric");

        activities.add("com.android.settings/.ChooseLockGeneric$InternalActivity");
        activities.add("com.android.settings/.password.ChooseLockGeneric$InternalActivity");
    }

    private void addConfirmLockActivities(List<String> activities) {
        activities.add("com.android.settings/.ConfirmLock");
        activities.add("com.android.settings/.ConfirmLockGeneric");
        activities.add("com.android.settings/.ConfirmLockPassword");

        activities.add("com.android.settings/.ConfirmLockPattern$InternalActivity");
        activities.add("com.android.settings/.ConfirmLockPassword$InternalActivity");

        activities.add("com.android.settings/.password.ConfirmLock");
        activities.add("com.android.settings/.password.ConfirmLockGeneric");
        activities.add("com.android.settings/.password.ConfirmLockPassword");

        activities.add("com.android.settings/.password.ConfirmLockPattern$InternalActivity");
        activities.add("com.android.settings/.password.ConfirmLockPassword$InternalActivity");
    }

    private void bindAllowedComponents(List<String> components) {
        bind(new TypeLiteral<List<String>>() {
        }).annotatedWith(Names.named("allowed Components")).toInstance(components);
    }

    private void bindBlockedPackages(List<String> packages) {
        bind(new TypeLiteral<List<String>>() {
        }).annotatedWith(Names.named("Blocked Packages")).toInstance(packages);
    }

    @Override
    protected void configure() {
        // Each binding gets its own ArrayList, and toInstance binds that very list object.
        List<String> activities = new ArrayList<>();
        addAllowedActivities(activities);
        bindAllowedComponents(activities);

        List<String> packages = new ArrayList<>();
        addBlockedPackages(packages);
        bindBlockedPackages(packages);
    }

    /**
     * An override that does not call super drops every entry added here.
     */
    protected void addAllowedActivities(List<String> activities) {
        addPasswordActivities(activities);

        activities.add("com.android.settings/.Settings$CryptKeeperSettingsActivity");
        activities.add("com.android.settings/.SubSettings");

        activities.add("com.android.settings/.CredentialStorage");
        activities.add("com.android.settings/.bluetooth.RequestPermissionActivity");
        activities.add("com.android.settings/.bluetooth.BluetoothPairingDialog");

        activities.add("com.android.settings/.EncryptionInterstitial");
        activities.add("com.android.settings/.RedactionInterstitial");
        activities.add("com.android.settings/.notification.RedactionInterstitial");
    }

    /**
     * Bare package names such as "com.android.launcher3" and package/activity pairs are mixed in
     * one list.
     */
    protected void addBlockedPackages(List<String> activities) {
        activities.add("com.vlingo.client");
        activities.add("com.android.settings");

        // The search app is listed as a whole package through the constant, while the other search
        // entry names a single activity.
        activities.add(GOOGLE_SEARCH_PACKAGE);
        activities.add("com.android.quicksearchbox/.SearchActivity");
        activities.add("com.android.systemui/.recent.RecentsActivity");
        activities.add("com.android.systemui/.recents.RecentsActivity");
        activities.add("com.android.systemui/.recent.RecentAppFxActivity");

        activities.add("com.android.launcher3");
        activities.add(
                "com.android.camera2/com.android.camera.CameraActivity");
        activities.add("com.google.android.gms/.nearby.discovery.ui.DiscoveryListActivity");
    }
}
