/*
 * Applies factory reset protection through the platform FactoryResetProtectionPolicy API, acting
 * as the admin component, rather than through restrictions on another package. Each operation
 * builds a new policy, or passes null, and hands it to DevicePolicyManager in a single call, so no
 * state is kept between calls.
 */
package pelmerix;

import android.app.admin.DevicePolicyManager;
import android.app.admin.FactoryResetProtectionPolicy;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePolicyFrpController implements FrpPolicyOperations {
    private static final Logger logger = LoggerFactory.getLogger(DevicePolicyFrpController.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DevicePolicyFrpController(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void clearPolicy() {
        logger.debug("Clearing factory reset protection policy");
        // Passing null removes any policy this admin set, unlike disablePolicy, which writes an
        // explicit disabled policy.
        devicePolicyManager.setFactoryResetProtectionPolicy(adminComponent, null);
    }

    @Override
    public void disablePolicy() {
        logger.warn("Trying to disable factory reset protection. This is known to fail on some versions of Android.");
        // An empty account list together with the disabled flag gives an explicit off state rather
        // than no policy at all.
        FactoryResetProtectionPolicy policy = PelmeRixPolicyFactory.createBuilder()
                .setFactoryResetProtectionAccounts(new ArrayList<>())
                .setFactoryResetProtectionEnabled(false)
                .build();
        devicePolicyManager.setFactoryResetProtectionPolicy(adminComponent, policy);
    }

    @Override
    public void enablePolicy(Set<String> accountIds) {
        logger.debug("Enable factory reset protection.");
        // The set is copied into a list because the builder takes a List; an empty set still
        // yields an enabled policy with no accounts.
        FactoryResetProtectionPolicy policy = PelmeRixPolicyFactory.createBuilder()
                .setFactoryResetProtectionAccounts(new ArrayList<>(accountIds))
                .setFactoryResetProtectionEnabled(true)
                .build();
        devicePolicyManager.setFactoryResetProtectionPolicy(adminComponent, policy);
    }
}
