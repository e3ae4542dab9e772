/*
 * Adds CertificatePayloadHandler as one more entry in the snapshot item set, under module id
 * "certificate-snapshot".
 */
package certificate;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ModuleId("certificate-snapshot")
public class CertificateSnapshotItemModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(CertificatePayloadHandler.class);
    }
}
