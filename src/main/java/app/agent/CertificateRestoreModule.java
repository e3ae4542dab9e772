/*
 * Binds the certificate repairer and the restore-flag shutdown listener as singletons, for managed
 * modes in the Google detector group.
 */
package app.agent;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.cert.AfwCertificatesRestoreFlagShutdownListener;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

import certificate.CertificateRepairer;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.P, max = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("certificate-restore")
public class CertificateRestoreModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        configureBindings();
    }

    /**
     * Subclasses can override this to change or add bindings; configure only forwards here.
     */
    protected void configureBindings() {
        bind(CertificateRepairer.class).in(Singleton.class);
        bind(AfwCertificatesRestoreFlagShutdownListener.class).in(Singleton.class);
    }
}
