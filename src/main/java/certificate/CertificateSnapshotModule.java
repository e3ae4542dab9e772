/*
 * Adds SyncingCertificateStore to the snapshot item set on Android O or later for the listed
 * vendor group.
 */
package certificate;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.COMPANION)
@ModuleId("certificate-snapshot")
public final class CertificateSnapshotModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(SyncingCertificateStore.class);
    }
}
