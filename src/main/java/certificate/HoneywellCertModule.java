/*
 * Honeywell variant of CertificateModule4, with both version bounds set to P. It overrides the two
 * binding hooks, and after the parent configuration it binds the same two-entry "certinstaller
 * params" list that CertInstallerModule4 publishes.
 */
package certificate;

import android.os.Build;

import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

@VersionRange(max = Build.VERSION_CODES.P, min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.HONEYWELL)
@ModuleId("certificate")
public class HoneywellCertModule extends CertificateModule4 {
    @Override
    protected void bindStorage() {
        // This hook binds CertificateInstaller3 to HoneywellCertificateInstaller, which calls
        // removeWithUsage for PKCS12 pending entries when the Honeywell installer app is present.
        bind(CertificateInstaller3.class).to(HoneywellCertificateInstaller.class).in(Singleton.class);
    }

    @Override
    protected void bindInstaller() {
        // Binds VendorCertificateManager to the intent-based Honeywell installer.
        bind(VendorCertificateManager.class).to(HoneywellIntentCertificateInstaller.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        List<String> certInstallerWhitelist = new ArrayList<>();
        addCertInstallerActions(certInstallerWhitelist);
        bindCertInstallerParams(certInstallerWhitelist);
    }

    void addCertInstallerActions(List<String> certInstallerWhitelist) {
        certInstallerWhitelist.add("android.intent.action.installcertification_cs");
        certInstallerWhitelist.add("android.intent.action.installcertification_done");
    }

    private void bindCertInstallerParams(List<String> certInstallerWhitelist) {
        bind(new TypeLiteral<List<String>>() {
        }).annotatedWith(Names.named("certinstaller params")).toInstance(certInstallerWhitelist);
    }
}
