/*
 * Samsung Knox certificate bindings. configure binds the failure notification listener as a
 * singleton, then calls the overridable bindKnoxCertificateManager hook to choose the trusted
 * certificate manager, then registers the __knox_cert script command. By default the hook binds
 * Knox10TrustedCertificateManager. KnoxCertificateModule overrides it for the Knox 3.3 and 3.4
 * recipe groups, which this base module also lists.
 */
package certificate;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.knox.certificate.Knox10TrustedCertificateManager;
import net.quaritor.mobicontrol.knox.certificate.KnoxCertFailureNotificationListener;
import net.quaritor.mobicontrol.knox.certificate.KnoxCertListCommand;
import net.quaritor.mobicontrol.knox.certificate.KnoxTrustedCertificateManager;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ContextMarker
@RecipeGroup({DeviceModel2.SAMSUNG_KNOX1, DeviceModel2.SAMSUNG_KNOX2, DeviceModel2.SAMSUNG_KNOX22, DeviceModel2.SAMSUNG_KNOX23, DeviceModel2.SAMSUNG_KNOX24, DeviceModel2.SAMSUNG_KNOX30, DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox-certificate")
public class KnoxCertificateBaseModule extends BaseBindingsModule {

    // Subclasses override this to bind a different KnoxTrustedCertificateManager without repeating
    // the rest of configure.
    protected void bindKnoxCertificateManager() {
        bind(KnoxTrustedCertificateManager.class).to(Knox10TrustedCertificateManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(KnoxCertFailureNotificationListener.class).in(Singleton.class);

        bindKnoxCertificateManager();

        getScriptCommandBinder().addBinding("__knox_cert").to(KnoxCertListCommand.class);
    }
}
