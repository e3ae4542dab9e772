/*
 * Shared Guice bindings for SOTI MDM recipes. AbstractCertificateProcessor is bound as the
 * singleton CertificateRepository3, and the certimport and certdelete script commands are mapped
 * to their command classes. SotiCertificateModule2 calls this configure before adding its own
 * bindings.
 */
package certificate;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@RecipeGroup({DeviceModel2.SOTI_MDM10, DeviceModel2.SOTI_MDM118, DeviceModel2.SOTI_MDM120, DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125, DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127, DeviceModel2.SOTI_MDM22})
public class SotiCertificateBaseModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certdelete").to(DeleteCertificateCommand.class).in(Singleton.class);
    }


}
