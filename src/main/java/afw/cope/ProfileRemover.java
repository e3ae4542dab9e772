/*
 * Acts on the managed profile from the admin side through DevicePolicyManager. setAffiliationId
 * sets exactly one affiliation id for the admin component. removeProfile removes the first user
 * the admin can bind to, and it logs instead of throwing when there is nothing to remove or the
 * removal fails.
 */
package afw.cope;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserHandle;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileRemover implements CopeProfileManager {
    private static final Logger logger = LoggerFactory.getLogger(ProfileRemover.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public ProfileRemover(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void setAffiliationId(String affiliationId) {
        // The singleton set replaces any earlier ids, leaving this one id as the only affiliation.
        devicePolicyManager.setAffiliationIds(adminComponent, Collections.singleton(affiliationId));
    }

    @Override
    public void removeProfile() {
        // An empty list means no bindable profile exists, so nothing is removed and only an error
        // is logged.
        List<UserHandle> targetUsers = devicePolicyManager.getBindDeviceAdminTargetUsers(adminComponent);
        if (targetUsers.isEmpty()) {
            logger.error("There is no profile to delete!");
        } else {
            // Only the first target user is removed; any further ones are left in place.
            UserHandle profile = targetUsers.get(0);
            logger.info("Removing user: {}", profile);
            // A failure inside removeUser is logged and not propagated, and its boolean result is
            // not checked.
            try {
                devicePolicyManager.removeUser(adminComponent, profile);
            } catch (Exception e) {
                logger.error("Failed to remove user: {}", profile, e);
            }
        }
    }
}
