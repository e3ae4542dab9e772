/*
 * Guice modules that bind the certificate-restriction BooleanSetting for Google managed-profile
 * and managed-device recipes, each as a singleton. The outer module is limited to API 24 and up
 * and overrides its parent's bind hook to use CertificateAdminPolicy. The nested DevicePolicy
 * module carries no version range and binds the same setting to DevicePolicyCertificateInstaller2.
 */
package certificate;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.AbstractModule;

@VersionRange(min = Build.VERSION_CODES.N)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-restriction")
public class CertRestrictionModule2 extends CertRestrictionModule {

    @Override
    void bindRestrictionPolicy() {
        bind(BooleanSetting.class).to(CertificateAdminPolicy.class).in(Singleton.class);
    }

    @RecipeGroup({
            DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE
    })
    @DetectorGroup(Vendor2.GOOGLE)
    @ModuleId("cert-restriction")
    public static class DevicePolicy extends AbstractModule {

        @Override
        protected void configure() {
            bindRestrictionPolicy();
        }

        // Not an override: the nested module extends AbstractModule directly, so this is just its
        // own helper, called from configure.
        void bindRestrictionPolicy() {
            bind(BooleanSetting.class).to(DevicePolicyCertificateInstaller2.class).in(Singleton.class);
        }
    }
}
