/*
 * Controls whether applications can launch by switching their enabled state through the
 * MdmPolicyManager, always for the injected admin component. It builds on a base manager that
 * receives the never-block list. Disabling first checks with the platform PackageManager that the
 * package exists, while enabling calls the policy manager directly. In both directions, a false
 * return or any thrown exception becomes an ApplicationControlManagerException carrying the app
 * id. The Settings variants reuse these two methods with the settings package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalmerioApplicationControlManager extends BaseApplicationControlManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GalmerioApplicationControlManager.class);

    private final MdmPolicyManager mdmPolicyManager;
    private final android.content.ComponentName admin;
    private final Context context;

    @Inject
    public GalmerioApplicationControlManager(final Context context,
                                            final MdmPolicyManager mdmPolicyManager,
                                            final NeverBlockListManager manager,
                                            @Admin final android.content.ComponentName admin) {
        super(manager);
        this.context = context;
        this.mdmPolicyManager = mdmPolicyManager;
        this.admin = admin;
    }

    /**
     * Returns true only when PackageManager can resolve package info for the name; a
     * NameNotFoundException leads to a false return.
     */
    private boolean isPackageInstalled(final String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            mdmPolicyManager.setApplicationEnabledSetting(admin, packageName, true);
        }
        return false;
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(String appId) {
        // An IllegalArgumentException from the policy manager is logged and reported as launch
        // disabled instead of being thrown.
        try {
            return mdmPolicyManager.getApplicationEnabledSetting(admin, appId);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Illegal Argument", e);
            return false;
        }
    }

    @Override
    protected void doDisableApplicationLaunch(String appId) throws ApplicationControlManagerException {
        // Starts as true, so a package that is not installed skips the policy call and counts as
        // success, raising no exception.
        boolean result = true;
        try {
            if (isPackageInstalled(appId)) {
                result = mdmPolicyManager.setApplicationEnabledSetting(admin, appId, false);
            }
        } catch (Exception e) {
            LOGGER.error("Exception", e);
            throw new ApplicationControlManagerException(e.getMessage(), e, appId);
        }
        // A false return from the policy manager without any exception still fails, with a fixed
        // message and no cause.
        if (!result) {
            throw new ApplicationControlManagerException("setApplicationEnabled failed", appId);
        }
    }

    @Override
    protected void doDisableSettingsApplication() throws ApplicationControlManagerException {
        doDisableApplicationLaunch("com.android.settings");
    }

    @Override
    protected void doEnableApplicationLaunch(String appId) throws ApplicationControlManagerException {
        boolean result;
        try {
            result = mdmPolicyManager.setApplicationEnabledSetting(admin, appId, true);
        } catch (Exception e) {
            LOGGER.error("Exception", e);
            throw new ApplicationControlManagerException(e.getMessage(), e, appId);
        }
        if (!result) {
            throw new ApplicationControlManagerException("setApplicationEnabled failed", appId);
        }
    }

    @Override
    protected void doEnableSettingsApplication() throws ApplicationControlManagerException {
        doEnableApplicationLaunch("com.android.settings");
    }
}
