/*
 * Service-side Guice module for SOTI MDM recipes that builds on the shared SOTI bindings. It adds
 * KeyStoreCertificateRepository as the vendor manager, an AppOpsManagerWrapper made from the
 * Context and its package name, and ServiceCertInstaller as CertificateInstaller3.
 */
package certificate;

import android.content.Context;

import com.google.inject.Singleton;

import app.modules.ServiceMarker;
import app.modules.RecipeGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.permissions.AppOpsManagerWrapper;

@ServiceMarker
@RecipeGroup({DeviceModel2.SOTI_MDM10, DeviceModel2.SOTI_MDM118, DeviceModel2.SOTI_MDM120, DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125, DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127})
@ModuleId("certificate")
public class SotiCertificateModule2 extends SotiCertificateBaseModule {
    // Needed at construction because the wrapper below is bound as a ready-made instance, not
    // created by the injector.
    private final Context context;

    public SotiCertificateModule2(Context context) {
        this.context = context;
    }

    // Overridable hook, called last in configure, so a subclass can bind a different
    // CertificateInstaller3 after all other bindings exist.
    protected void bindCertificateStore() {
        bind(CertificateInstaller3.class).to(ServiceCertInstaller.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(VendorCertificateManager.class).to(KeyStoreCertificateRepository.class).in(Singleton.class);
        bind(AppOpsManagerWrapper.class).toInstance(new AppOpsManagerWrapper(context, context.getPackageName()));
        bindCertificateStore();
    }
}
