/*
 * Starts Android managed-profile provisioning from an activity, building on the device provisioner
 * with a profile-specific extras bundle. startUnsupported first checks whether a profile the admin
 * can bind to already exists. If not, it builds the provisioning intent, skips the user consent
 * screen and launches it for a result. If a profile exists or no activity can handle the intent,
 * it only finishes the activity. Building the bundle has a side effect: it sets a fresh
 * affiliation ID on the admin through DevicePolicyManager and puts the same ID in the bundle.
 */
package afw.provisioning;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PersistableBundle;
import android.os.UserHandle;
import android.os.UserManager;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.prefs.AfwPreferences;
import app.util2.Toggleable;
import app.util2.StringUtils;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedProfileProvisioner extends ManagedDeviceProvisioner {

    private static final Logger LOG = LoggerFactory.getLogger(ManagedProfileProvisioner.class);
    /**
     * Appended to the phone's device ID in the bundle, so ABC becomes ABC-comp.
     */
    private static final String DEVICE_ID_SUFFIX = "-comp";
    /**
     * Exclusive upper bound, so affiliation IDs range from 0 to 999999.
     */
    private static final int AFFILIATION_ID_BOUND = 1000000;
    private final PhoneIdentifiers phoneIdentifiers;
    private final UserManager userManager;

    @Inject
    public ManagedProfileProvisioner(final PhoneIdentifiers phoneIdentifiers, final UserManager userManager, final Toggleable toggleable, @Admin final ComponentName adminComponent,
                                     final DevicePolicyManager devicePolicyManager, final AfwPreferences afwPrefs) {
        super(toggleable, adminComponent, devicePolicyManager, afwPrefs);
        this.phoneIdentifiers = phoneIdentifiers;
        this.userManager = userManager;
    }

    private PersistableBundle createProvisioningBundle(final String enrollmentId) {
        PersistableBundle bundle = new PersistableBundle();
        if (StringUtils.isNotEmpty(enrollmentId)) {
            bundle.putString("enrollmentId", enrollmentId);
        }
        String affiliationId = generateAffiliationId();
        // Each bundle build sets a new random ID on the admin. This happens even when
        // startUnsupported later finishes because no activity resolves the intent.
        devicePolicyManager.setAffiliationIds(adminComponent, Collections.singleton(affiliationId));
        bundle.putString("affiliation_id", affiliationId);

        LOG.debug("affiliationId: {}", affiliationId);

        bundle.putString("deviceId", phoneIdentifiers.getDeviceId() + DEVICE_ID_SUFFIX);
        return bundle;
    }

    private static String generateAffiliationId() {
        // Decimal text of the random number, so a draw of 4711 gives the ID "4711".
        return Integer.toString(new SecureRandom().nextInt(AFFILIATION_ID_BOUND));
    }

    private Intent buildManagedProfileIntent(final String enrollmentId) {
        return createProvisioningIntent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, createProvisioningBundle(enrollmentId));
    }

    private boolean isProfileAlreadyProvisioned() {
        // Only the first target user is checked. A profile counts as provisioned when the admin
        // can bind to some user and that user is one of the current user's profiles. An empty list
        // means there is none.
        List<UserHandle> targetUsers = devicePolicyManager.getBindDeviceAdminTargetUsers(adminComponent);
        return !targetUsers.isEmpty() && userManager.getUserProfiles().contains(targetUsers.get(0));
    }

    @Override
    public void startUnsupported(final Activity activity, final int provisioningRequestCode, final String enrollmentId) {
        if (isProfileAlreadyProvisioned()) {
            LOG.warn("Profile already exists");
            activity.finish();
            return;
        }

        Intent provisioningIntent = buildManagedProfileIntent(enrollmentId);
        provisioningIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_USER_CONSENT, true);

        // A null result means no installed activity handles managed-profile provisioning, so the
        // activity is finished instead.
        if (provisioningIntent.resolveActivity(activity.getPackageManager()) == null) {
            LOG.warn("Provisioning is not supported");
            activity.finish();
            return;
        }

        LOG.debug("Starting provisioning");
        activity.startActivityForResult(provisioningIntent, provisioningRequestCode);
    }

}
