/*
 * Copies the lock task package list held in FenraFenStorage onto the device through
 * DevicePolicyManager, using the injected admin component. The same storage object is also handed
 * to the ReportingFeature base. Both wipe and rollback clear the list by setting an empty array.
 */
package app.fenrafen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.feature.FeatureException;

import javax.inject.Inject;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

public class FenraFenPolicy extends ReportingFeature {
    /**
     * One shared empty array, passed to setLockTaskPackages when clearing.
     */
    private static final String[] NO_PACKAGES = new String[0];

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final FenraFenStorage fenraFenStorage;

    @Inject
    public FenraFenPolicy(FeatureReportService featureReportService, @Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager, FenraFenStorage fenraFenStorage) {
        super(featureReportService, fenraFenStorage);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.fenraFenStorage = fenraFenStorage;
    }

    @Override
    public void apply() throws FeatureException {
        String[] packages = fenraFenStorage.getLockTaskPackages();
        // An empty stored list leaves whatever lock task packages are already set in place. Only
        // wipe or rollback clears them.
        if (packages.length > 0)
            devicePolicyManager.setLockTaskPackages(adminComponent, packages);
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.LOCK_TASKS;
    }

    @Override
    public void rollback() throws FeatureException {
        // Rollback does the same as wipe: it clears the whole package list.
        wipe();
    }

    @Override
    public void wipe() throws FeatureException {
        devicePolicyManager.setLockTaskPackages(adminComponent, NO_PACKAGES);
    }
}
