package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Binds the boolean setting to the device-policy certificate installer as one shared instance for
 * managed profile and managed device.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-restriction")
public class CertRestrictionModule2 extends AbstractModule {

    @Override
    protected void configure() {
        bindRestrictionPolicy();
    }

    void bindRestrictionPolicy() {
        bind(BooleanSetting.class).to(DevicePolicyCertificateInstaller2.class).in(Singleton.class);
    }
}
