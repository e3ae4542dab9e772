/*
 * Detects Sony enterprise MDM support and its version. Detection needs three things: the policy
 * client check, the Sony enterprise service package and the DevicePolicies class. The version is
 * found by probing that class for policy methods from newest to oldest. Supported and detected
 * sets are derived from the version each time they are requested, and the attestation flag is
 * ignored.
 */
package app.galmerio;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permission.PermissionChecker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;

public class SonyMdmProvider extends BaseMdmDetector {

    private static final String SERVICE_PACKAGE = "com.sonymobile.enterprise.service";
    private static final String POLICIES_CLASS = "com.sonymobile.enterprise.DevicePolicies";
    private static final Logger LOG = LoggerFactory.getLogger(SonyMdmProvider.class);
    /**
     * Built once in the constructor from this app's package name, its package manager and a
     * permission checker.
     */
    private final AfwPackageChecker policyClient;

    public SonyMdmProvider(Context context) {
        super(context, Vendor2.SONY);
        this.policyClient = new AfwPackageChecker(context.getPackageName(),
                new PackageInfoProvider(context.getPackageManager(),
                        context.getPackageName()), new PermissionChecker(context));
    }

    private boolean isPolicyClientActive() {
        return this.policyClient.check();
    }

    // Newer policy methods are checked first, so the highest supported version wins.
    private static Optional<DeviceModel2> detectSonyVersion() {
        Optional<DeviceModel2> version = Optional.absent();
        // Throws IllegalStateException when DevicePolicies is absent, so the version lookup
        // requires the class to exist.
        Class<?> policiesClass = loadPoliciesClass();

        if (hasMockLocationPolicy(policiesClass)) {
            version = Optional.of(DeviceModel2.SONY_MDM8);
        } else if (hasMobileDataPolicy(policiesClass)) {
            version = Optional.of(DeviceModel2.SONY_MDM71);
        } else if (hasNfcPolicy(policiesClass)) {
            version = Optional.of(DeviceModel2.SONY_MDM7);
        } else if (hasDeactivationPolicy(policiesClass)) {
            version = Optional.of(DeviceModel2.SONY_MDM4);
        } else if (hasUsbDebuggingPolicy(policiesClass)) {
            version = Optional.of(DeviceModel2.SONY_MDM3);
        } else if (hasInfraredPolicy(policiesClass)) {
            version = Optional.of(DeviceModel2.SONY_MDM2);
        }
        // Absent when none of the six methods is declared; callers then fall back to INCOMPATIBLE.
        return version;
    }

    private static Class<?> loadPoliciesClass() {
        try {
            return Class.forName(POLICIES_CLASS);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasPolicyMethod(Class<?> policiesClass, String methodName) {
        try {
            // getDeclaredMethod sees only methods declared on this class itself, not inherited
            // ones. Each probe expects exactly one ComponentName parameter.
            policiesClass.getDeclaredMethod(methodName, ComponentName.class);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }

    private static boolean hasInfraredPolicy(Class<?> policiesClass) {
        return hasPolicyMethod(policiesClass, "isInfraredDisabled");

    }

    private static boolean hasUsbDebuggingPolicy(Class<?> policiesClass) {
        return hasPolicyMethod(policiesClass, "isUsbDebuggingDisabled");
    }

    private static boolean hasDeactivationPolicy(Class<?> policiesClass) {
        return hasPolicyMethod(policiesClass, "isDeactivationDisabled");
    }

    private static boolean hasNfcPolicy(Class<?> policiesClass) {
        return hasPolicyMethod(policiesClass, "isNfcDisabled");
    }

    private static boolean hasMobileDataPolicy(Class<?> policiesClass) {
        return hasPolicyMethod(policiesClass, "isMobileDataDisabled");
    }

    private static boolean hasMockLocationPolicy(Class<?> policiesClass) {
        return hasPolicyMethod(policiesClass, "isMockLocationDisabled");
    }

    /**
     * Loads the same class as loadPoliciesClass, but reports absence as false with a debug log
     * instead of throwing.
     */
    private static boolean isPoliciesClassPresent() {
        try {
            Class.forName(POLICIES_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            LOG.debug("detection class not found", e);
            return false;
        }
    }

    private boolean isServiceInstalled() {
        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(SERVICE_PACKAGE, 0);
            return applicationInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn("service package not found", e);
            return false;
        }
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean attestation) {
        // Does not consult isDetected, so a missing DevicePolicies class surfaces here as
        // IllegalStateException.
        Optional<DeviceModel2> version = detectSonyVersion();
        if (version.isPresent()) {
            return version.get().listSupportedMdms();
        } else {
            return DeviceModel2.INCOMPATIBLE.listSupportedMdms();
        }
    }

    @Override
    public boolean isDetected(boolean attestation) {
        // Short-circuit order: the policy client is checked first, and the service and class
        // lookups run only if it passes. This method never calls detectSonyVersion.
        return isPolicyClientActive() && isServiceInstalled() && isPoliciesClassPresent();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean attestation) {
        // The detected set always has one element: the version found, or INCOMPATIBLE.
        Optional<DeviceModel2> version = detectSonyVersion();
        if (version.isPresent()) {
            return EnumSet.of(version.get());
        } else {
            return EnumSet.of(DeviceModel2.INCOMPATIBLE);
        }
    }
}
