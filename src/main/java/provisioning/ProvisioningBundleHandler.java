/*
 * Replaces the enrollment step of EnrollmentBundleHandler for non-work-profile bundles, so it runs
 * inside handleLaunchConfig. The COPE flag and device id are recorded first, and an affiliation id
 * ends the step with success.
 */
package provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.permission.PermissionResultHelper;
import app.prefs.AfwPreferences;
import app.util2.StringUtils;
import app.util2.ValueLookup;

import java.util.Collections;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the device id, the COPE flag and the affiliation id from the provisioning bundle,
 * falling back to the regular bundle enrollment when no affiliation id is given.
 */
public class ProvisioningBundleHandler extends EnrollmentBundleHandler {
    /**
     * A separate logger, so messages from this override are attributed to this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningBundleHandler.class);

    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String AFFILIATION_ID_KEY = "affiliation_id";

    private static final String COPE_FLAG_KEY = "IS_COPE";

    private final ConnectionSettings connectionSettings;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final AfwPreferences afwPreferences;

    @Inject
    public ProvisioningBundleHandler(ConnectionSettings connectionSettings,
                                     DevicePolicyManager devicePolicyManager,
                                     @Admin ComponentName adminComponent,
                                     AfwPreferences afwPreferences,
                                     ValueLookup valueLookup,
                                     Context context,
                                     PermissionResultHelper permissionGranter) {
        super(valueLookup, context, permissionGranter);
        this.connectionSettings = connectionSettings;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
        this.afwPreferences = afwPreferences;
    }

    @Override
    protected boolean enrollFromBundle(final PersistableBundle enrollmentBundle) {
        final String deviceId = enrollmentBundle.getString(DEVICE_ID_KEY);
        final String affiliationId = enrollmentBundle.getString(AFFILIATION_ID_KEY);
        // A bundle without the flag counts as not COPE, and that false is still written to the
        // preferences.
        final boolean isCope = enrollmentBundle.getBoolean(COPE_FLAG_KEY, false);

        afwPreferences.setCope(isCope);

        // An empty or missing device id leaves the stored device id unchanged.
        if (StringUtils.isNotEmpty(deviceId)) {
            LOG.debug("Provisioning bundle setting deviceId");
            connectionSettings.setDeviceId(deviceId);
        }

        if (StringUtils.isNotEmpty(affiliationId)) {
            LOG.debug("Setting affiliationId: {}", affiliationId);
            // Sets the admin's affiliation ids to a set holding only this one.
            devicePolicyManager.setAffiliationIds(adminComponent, Collections.singleton(affiliationId));
            // Returning true skips the superclass enrollment, so no EnrollmentActivity starts and
            // handleLaunchConfig does not pin the agent.
            return true;
        }

        // Without an affiliation id the regular flow runs, which starts enrollment only if the
        // bundle also has an enrollment id.
        return super.enrollFromBundle(enrollmentBundle);
    }
}
