/*
 * Builds the feature-control step set for AFW managed devices on top of RestrictionFeatureModule.
 * It keeps the inherited steps and appends sixteen fixed singleton steps. Two hooks then add the
 * roaming step and the location-mode step. It also supplies six keyguard keys.
 * ManagedDeviceFeatureModule shares its recipe group, detector group and id feature-control, calls
 * this method first and appends more. Subclasses can override bindAdditionalFeatures or
 * bindLocationMode to change the last two steps without touching the fixed list.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.AfwCertifiedSetLocationMode;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.Vendor2;
import devicepolicy2.DisableCertificateManagement;
import devicepolicy2.DisableMultiUserFeature;
import devicepolicy2.DisableRoamingDataUsage;
import devicepolicy2.DisableSdCardFeature;
import devicepolicy2.DisableSmsFeature;
import devicepolicy2.DisableUnknownSourcesFeature;
import devicepolicy2.MassStorageStateRestriction;
import devicepolicy2.UsbDebuggingRestriction;
import devicepolicy2.UsbFileTransferRestriction;
import devicepolicy2.WifiRestriction;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "feature-control")
public class ManagedDeviceBaseModule extends RestrictionFeatureModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // Whatever the parent contributes to the set is kept, and the bindings below are added
        // after it.
        super.addFeatureBindings(binder);

        // Each linked binding is scoped Singleton, so one instance of each feature serves the set
        // for the life of the injector.
        binder.addBinding().to(DisableCreateWindowsFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableCertificateManagement.class).in(Singleton.class);
        binder.addBinding().to(DisableUnknownSourcesFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableMultiUserFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableSdCardFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableSmsFeature.class).in(Singleton.class);
        binder.addBinding().to(UsbDebuggingRestriction.class).in(Singleton.class);
        binder.addBinding().to(UsbFileTransferRestriction.class).in(Singleton.class);
        binder.addBinding().to(MassStorageStateRestriction.class).in(Singleton.class);
        binder.addBinding().to(WifiRestriction.class).in(Singleton.class);

        binder.addBinding().to(DisableNetworkSettingsResetFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableOutgoingCallsFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableTetheringManagementFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableVpnManagementFeature.class).in(Singleton.class);
        binder.addBinding().to(MuteDeviceVolumeFeature.class).in(Singleton.class);
        binder.addBinding().to(DisableMobileNetworkManagementFeature.class).in(Singleton.class);

        // The hooks run after the fixed list. Without overrides they add DisableRoamingDataUsage
        // and then AfwCertifiedSetLocationMode, giving eighteen steps from this class.
        bindAdditionalFeatures(binder);

        bindLocationMode(binder);
    }

    @Override
    protected Set<String> getKeyguardKeys() {
        // A new HashSet is built on every call, so a caller or subclass can add keys to the
        // returned set without affecting any other call.
        final Set<String> keys = new HashSet<>();

        keys.add("DisableKeyguardCamera");
        keys.add("DisableKeyguardFeaturesAll");
        keys.add("DisableFingerprintAuthentication");
        keys.add("DisableKeyguardSecureNotifications");
        keys.add("DisableKeyguardTrustAgents");
        keys.add("DisableKeyguardUnredactedNotifications");

        return keys;
    }

    /**
     * Allows child classes to add additional bindings.
     *
     * @param binder binder for class.
     */
    protected void bindAdditionalFeatures(final Multibinder<PolicyStep> binder) {
        // Default contribution. An override that does not call super leaves
        // DisableRoamingDataUsage out of the set.
        binder.addBinding().to(DisableRoamingDataUsage.class).in(Singleton.class);
    }

    /**
     * Default location-mode step. An override can bind a different step in its place, for example
     * a subclass of AfwCertifiedSetLocationMode.
     */
    protected void bindLocationMode(final Multibinder<PolicyStep> binder) {
        binder.addBinding().to(AfwCertifiedSetLocationMode.class).in(Singleton.class);
    }
}
