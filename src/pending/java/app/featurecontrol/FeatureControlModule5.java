/*
 * Builds the feature-control step set for the AFW organization-owned managed profile from API
 * level 30, on top of ManagedProfileFeatureModule. It appends nineteen singleton PolicySteps after
 * the inherited ones and adds ParentProfileKeyguardFeature through the package-private
 * addExtraBindings hook. It also extends the inherited keyguard key set with two more keys.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.LocationModeRestrictionFeature;
import net.quaritor.mobicontrol.featurecontrol.PersonalCameraFeature;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

import devicepolicy2.DisableBluetooth;
import devicepolicy2.DisableSafeBoot;
import devicepolicy2.DisableSmsParentProfileFeature;
import devicepolicy2.WifiRestriction;

import keyguard.ParentProfileKeyguardFeature;

import java.util.Set;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = 30)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class FeatureControlModule5 extends ManagedProfileFeatureModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // The inherited steps come first; leaving out this call would drop them from the set.
        super.addFeatureBindings(binder);

        // Every step is scoped Singleton, so one instance of each serves the set for the life of
        // the injector.
        binder.addBinding().to(DisableOutgoingCallsPolicy.class).in(Singleton.class);
        binder.addBinding().to(LocationModeRestrictionFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableDateTimeConfigFeature2.class).in(Singleton.class);
        binder.addBinding().to(DisableLocationSharingFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableScreenCaptureOnPersonalFeature.class).in(Singleton.class);
        binder.addBinding().to(PersonalCameraFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableMobileNetworkFeature.class).in(Singleton.class);
        binder.addBinding().to(TetheringManagementFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableBluetoothManagementPolicy.class).in(Singleton.class);
        binder.addBinding().to(DisableSafeBoot.class).in(Singleton.class);
        binder.addBinding().to(DisableSmsParentProfileFeature.class).in(Singleton.class);
        binder.addBinding().to(RoamingDataUsageFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableBluetooth.class).in(Singleton.class);
        binder.addBinding().to(WifiRestriction.class).in(Singleton.class);
        binder.addBinding().to(PersonalAccountCreationPolicy.class).in(Singleton.class);
        binder.addBinding().to(DisableWorkAccountCreationFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableUsbDebuggingFeature.class).in(Singleton.class);
        binder.addBinding().to(FeatureControlSetting.class).in(Singleton.class);
        binder.addBinding().to(MassStorageFeature.class).in(Singleton.class);
    }

    @Override
    void addExtraBindings(final Multibinder<PolicyStep> binder) {
        // This hook is package-private, so only classes in app.featurecontrol can override it.
        binder.addBinding().to(ParentProfileKeyguardFeature.class).in(Singleton.class);
    }

    @Override
    protected Set<String> getKeyguardKeys() {
        // Keys are added to the set the parent returns, so that set must accept additions. Because
        // it is a Set, a key the parent already holds is not added twice: a two-key parent set
        // that already has DisableKeyguardCamera ends with three keys, not four.
        final Set<String> keys = super.getKeyguardKeys();

        keys.add("DisableKeyguardCamera");
        keys.add("DisableKeyguardSecureNotifications");

        return keys;
    }
}
