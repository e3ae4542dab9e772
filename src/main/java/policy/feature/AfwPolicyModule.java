/*
 * Binds payload names and codes for the Android Enterprise profile and device models on top of
 * BasePolicyModule. Each override calls super first, so the base entries (the vpn and eas names
 * and the 402–453 codes) are added before the Android-only ones. The two hook overrides swap the
 * LOCKDOWN and VPN codes without adding a second entry for either type.
 */
package policy.feature;

import com.google.inject.multibindings.MapBinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import static policy.feature.FeatureType.*;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("ds-reporting")
public class AfwPolicyModule extends BasePolicyModule {
    @Override
    protected void bindPayloadStrings(final MapBinder<FeatureType, String> nameBinder) {
        super.bindPayloadStrings(nameBinder);
        nameBinder.addBinding(CHROME_PROXY).toInstance("apply ChromeProxy");
        nameBinder.addBinding(GLOBAL_PROXY).toInstance("apply GlobalProxy");
        nameBinder.addBinding(FACTORY_RESET_PROTECTION).toInstance("apply FRP");
        nameBinder.addBinding(SYSTEM_UPDATE_POLICY).toInstance("apply SystemUpdatePolicy");
        nameBinder.addBinding(BROWSER).toInstance("apply Browser");
        nameBinder.addBinding(WORK_PROFILE_COMPLIANCE).toInstance("apply WorkProfileCompliance");
        // Same literal as FeatureNames.PERSONAL_PLAY_POLICY, not an "apply " name like the ones
        // above it.
        nameBinder.addBinding(COPE_PERSONAL_PLAY_POLICY).toInstance("IxbeLio");
    }
    @Override
    protected void bindPayloadCodes(final MapBinder<FeatureType, Integer> codeBinder) {
        super.bindPayloadCodes(codeBinder);
        // BasePolicyModule binds no DEVICE_FEATURE_CONTROL code, so this is its only entry here;
        // these models use 440 where DeviceFeaturePolicyModule and SamsungPolicyModule use 403.
        codeBinder.addBinding(DEVICE_FEATURE_CONTROL).toInstance(440);
        codeBinder.addBinding(GLOBAL_PROXY).toInstance(442);
        codeBinder.addBinding(CHROME_PROXY).toInstance(444);
        codeBinder.addBinding(FACTORY_RESET_PROTECTION).toInstance(456);
        codeBinder.addBinding(SYSTEM_UPDATE_POLICY).toInstance(437);
        codeBinder.addBinding(BROWSER).toInstance(441);
        codeBinder.addBinding(WORK_PROFILE_COMPLIANCE).toInstance(477);
        codeBinder.addBinding(COPE_PERSONAL_PLAY_POLICY).toInstance(478);
    }

    // Base calls this hook in the middle of its code list, so overriding it puts 446 in place of
    // 406 rather than adding a second LOCKDOWN key, which Guice's MapBinder rejects unless
    // duplicates are permitted.
    @Override
    void bindLockdownCode(final MapBinder<FeatureType, Integer> codeBinder) {
        codeBinder.addBinding(LOCKDOWN).toInstance(446);
    }

    // Same hook pattern for VPN: 445 replaces the base 411.
    @Override
    protected void bindVpnCode(final MapBinder<FeatureType, Integer> codeBinder) {
        codeBinder.addBinding(VPN).toInstance(445);
    }
}
