/*
 * KeyguardFeature variant that keeps its own copy of the keyguard disabled-features value in
 * DeviceDpmWrapper, next to the DevicePolicyManager setting.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Set;

import device.policy.DeviceDpmWrapper;
import keyguard.FeatureKeys;
import keyguard.KeyguardFeature;
import keyguard.KeyguardFeatureFlags;
import net.quaritor.mobicontrol.admin.Admin;

public class KeyguardDisabledFeatures extends KeyguardFeature {
    private final ComponentName adminComponent;
    /**
     * Backs getDisabledFeatures and is written before DevicePolicyManager on every set.
     */
    private final DeviceDpmWrapper keyguardStore;

    @Inject public KeyguardDisabledFeatures(DevicePolicyManager dpm, @Admin ComponentName adminComponent, KeyguardFeatureFlags keyguardFeatureFlags, @FeatureKeys Set<String> keys, DeviceDpmWrapper keyguardStore) {
        super(dpm, adminComponent, keyguardFeatureFlags, keys);
        this.adminComponent = adminComponent;
        this.keyguardStore = keyguardStore;
    }

    @Override protected void setDisabledFeatures(DevicePolicyManager dpm, int disabledFeatures) {
        // record the value in the store before applying it to the policy manager
        keyguardStore.setKeyguardDisabledFeatures(disabledFeatures);
        // If this call throws, keyguardStore already holds the new value, so getDisabledFeatures
        // reports it anyway.
        dpm.setKeyguardDisabledFeatures(adminComponent, disabledFeatures);
    }

    @Override
    public int getDisabledFeatures() {
        // Reads the cached value instead of querying DevicePolicyManager, so it returns what
        // setDisabledFeatures last stored.
        return keyguardStore.getKeyguardDisabledFeatures();
    }
}
