/*
 * Honeywell certificate module for Q and later. Its only change to HoneywellCertModule is
 * supplying two intent action strings through the addCertInstallerActions hook.
 */
package certificate;

import android.os.Build;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.HONEYWELL)
@ModuleId("certificate")
public final class HoneywellCertificateModule extends HoneywellCertModule {
    @Override
    protected void addCertInstallerActions(List<String> certInstallerParams) {
        // Appends the two actions in this order to the list the parent passes in.
        certInstallerParams.add("hon.intent.action.installcertification_cs");
        certInstallerParams.add("hon.intent.action.installcertification_done");
    }
}
