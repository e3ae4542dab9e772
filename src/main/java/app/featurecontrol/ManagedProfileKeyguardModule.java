/*
 * Feature-control module for the Google work profile from API level M. It adds Bluetooth contact
 * sharing as a singleton step after all inherited steps, and widens the inherited keyguard key set
 * with four more keys.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.Set;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.BluetoothContactSharingFeature;

/**
 * Configuration for work profile devices.
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class ManagedProfileKeyguardModule extends FeatureControlManagedProfileModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> steps) {
        super.addFeatureBindings(steps);
        steps.addBinding().to(BluetoothContactSharingFeature.class).in(Singleton.class);
    }

    @Override
    protected Set<String> getKeyguardKeys() {
        // Adds to the set returned by the parent, so that set must be mutable. Keys it already
        // holds stay as they are, since Set.add ignores duplicates.
        final Set<String> keys = super.getKeyguardKeys();
        keys.add("DisableKeyguardFeaturesAll");
        keys.add("DisableFingerprintAuthentication");
        keys.add("DisableKeyguardTrustAgents");
        keys.add("DisableKeyguardUnredactedNotifications");
        return keys;
    }

}
