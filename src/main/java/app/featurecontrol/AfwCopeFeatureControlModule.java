/*
 * Registers the feature-control policy steps for the AFW_COPE_MANAGED_PROFILE recipe group on
 * Google-detected devices at version 26 or later. The addFeatureBindings override works in a fixed
 * order. It first binds the keyguard key set and KeyguardFeatureFlags, then adds a fixed list of
 * singleton policy steps to the shared multibinder. After that, addExtraBindings adds further
 * steps, and the script command __afw_user_restriction is mapped to UserRestrictionCommand last. A
 * subclass can change the trailing steps by overriding addExtraBindings while the fixed list stays
 * the same.
 */
package app.featurecontrol;

import java.util.HashSet;
import java.util.Set;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.AllowCrossProfileSharing;
import devicepolicy2.DisableBluetooth;
import devicepolicy2.DisableCopyPaste;
import devicepolicy2.DisableCrossProfileCallerId;
import devicepolicy2.DisableDeveloperOptionsFeature;
import devicepolicy2.DisableManagedAppUninstallationFeature;
import devicepolicy2.DisableRoamingDataUsageFeature;
import devicepolicy2.DisableUnknownSourcesDefaultFeature;
import devicepolicy2.DisableUnknownSourcesPersonalFeature;
import devicepolicy2.DisableBrivoVik;
import devicepolicy2.MassStorageRestriction;
import devicepolicy2.OutgoingNfcRestriction;
import devicepolicy2.StayAwakeWhileChargingRestriction;
import devicepolicy2.UsbDebuggingLegacyRestriction;
import devicepolicy2.UserRestrictionCommand;
import devicepolicy2.WifiRestriction;
import keyguard.FeatureKeys;
import keyguard.KeyguardFeatureFlags;
import net.quaritor.mobicontrol.featurecontrol.BackupServicesFeature;
import net.quaritor.mobicontrol.featurecontrol.BluetoothContactSharingFeature;
import net.quaritor.mobicontrol.featurecontrol.FirstUseHintsFeature;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = 26)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class AfwCopeFeatureControlModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featuresBinder) {
        // Binds the Set<String> qualified with @FeatureKeys to the six keys from
        // keyguardFeatureKeys. The anonymous TypeLiteral subclass keeps the generic element type
        // that a plain Set.class would lose, so only injection points asking for @FeatureKeys
        // Set<String> match this binding.
        bind(new TypeLiteral<Set<String>>() {
        }).annotatedWith(FeatureKeys.class).toInstance(keyguardFeatureKeys());
        // Singleton scope gives every consumer in this injector one shared KeyguardFeatureFlags
        // instance.
        bind(KeyguardFeatureFlags.class).in(Singleton.class);
        // Each step is singleton-scoped, so repeated injection of the set within one injector
        // yields the same step instances. Guice iterates a multibound set in binding order, so the
        // order of these calls is the order of the steps.
        featuresBinder.addBinding().to(FirstUseHintsFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableCopyPaste.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableCrossProfileCallerId.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableDeveloperOptionsFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableManagedAppUninstallationFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableBrivoVik.class).in(Singleton.class);
        featuresBinder.addBinding().to(AllowCrossProfileSharing.class).in(Singleton.class);
        featuresBinder.addBinding().to(LocationSharingFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(BluetoothContactSharingFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(BackupServicesFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(OutgoingNfcRestriction.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableUnknownSourcesDefaultFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableUnknownSourcesPersonalFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(KeyguardDisabledFeatures.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableCreateWindowsFeature2.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableBluetooth.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableBluetoothManagementFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableNetworkSettingsResetLegacyFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(TetheringConfigRestrictionFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableVpnConfigFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(WifiRestriction.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableSafeBootFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(StayAwakeWhileChargingRestriction.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableOutgoingCallsUserRestriction.class).in(Singleton.class);
        featuresBinder.addBinding().to(UsbDebuggingLegacyRestriction.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableMassStorageFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(MassStorageRestriction.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableFactoryResetFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableRoamingDataUsageFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(SettingsFeaturePolicy.class).in(Singleton.class);
        featuresBinder.addBinding().to(AttestationFrequencyFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisablePersonalAccountCreationFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableWorkAccountCreationFeature.class).in(Singleton.class);
        // Runs after the fixed list, so whatever it adds comes later in set order. The default
        // adds LocationModePolicy.
        addExtraBindings(featuresBinder);
        // Registers UserRestrictionCommand under the key __afw_user_restriction in the base
        // module's keyed script command binder.
        getScriptCommandBinder().addBinding("__afw_user_restriction").to(UserRestrictionCommand.class);
    }

    /**
     * Hook for subclasses. An override that does not call super drops LocationModePolicy from the
     * set.
     */
    protected void addExtraBindings(Multibinder<PolicyStep> featuresBinder) {
        featuresBinder.addBinding().to(LocationModePolicy.class).in(Singleton.class);
    }

    private Set<String> keyguardFeatureKeys() {
        Set<String> keys = new HashSet<>();
        keys.add("DisableKeyguardCamera");
        keys.add("DisableKeyguardFeaturesAll");
        keys.add("DisableFingerprintAuthentication");
        keys.add("DisableKeyguardSecureNotifications");
        keys.add("DisableKeyguardTrustAgents");
        keys.add("DisableKeyguardUnredactedNotifications");
        return keys;
    }
}
