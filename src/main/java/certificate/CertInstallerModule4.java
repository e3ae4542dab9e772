/*
 * Makes HoneywellDevicePolicyInstaller the singleton CertificateInstaller and publishes a list of
 * two intent action strings under the name "certinstaller params". The annotations limit it to
 * COPE and fully managed device modes, the HONEYWELL_MDM recipe group and the Google detector,
 * with both version bounds set to P.
 */
package certificate;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.HONEYWELL_MDM)
@VersionRange(max = Build.VERSION_CODES.P, min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-installer")
public class CertInstallerModule4 extends AbstractModule {
    @Override
    protected void configure() {
        bind(CertificateInstaller.class).to(HoneywellDevicePolicyInstaller.class).in(Singleton.class);

        // The list is built here and bound with toInstance, so every injection of the named list
        // receives this same object.
        List<String> certInstallerWhitelist = new ArrayList<>();
        addCertInstallerActions(certInstallerWhitelist);
        bindCertInstallerParams(certInstallerWhitelist);
    }

    private void bindCertInstallerParams(List<String> certInstallerWhitelist) {
        bind(new TypeLiteral<List<String>>() {}).annotatedWith(Names.named("certinstaller params")).toInstance(certInstallerWhitelist);
    }

    private void addCertInstallerActions(List<String> certInstallerWhitelist) {
        certInstallerWhitelist.add("android.intent.action.installcertification_cs");
        certInstallerWhitelist.add("android.intent.action.installcertification_done");
    }
}
