package certificate;

import com.google.inject.Singleton;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@VersionRange(min = 24)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-restriction")
public class CertRestrictionModule2 extends CertRestrictionModule {

    @Override
    void bindRestrictionPolicy() {
        // Every BooleanSetting injection shares one CertificateAdminPolicy for these managed
        // profile and managed device recipes.
        bind(BooleanSetting.class).to(CertificateAdminPolicy.class).in(Singleton.class);
    }
}
