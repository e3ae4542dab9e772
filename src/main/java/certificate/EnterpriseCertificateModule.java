/*
 * Certificate module for its recipe group that changes only the certificate-store hook, binding
 * CertificateInstaller3 to a singleton EnterpriseCertificateManager.
 */
package certificate;

import android.content.Context;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import kotlin.jvm.internal.Intrinsics;

@ServiceMarker
@RecipeGroup(DeviceModel2.SOTI_MDM22)
@ModuleId("certificate")
public final class EnterpriseCertificateModule extends SotiCertificateModule2 {
    public EnterpriseCertificateModule(Context context) {
        super(context);
        // The null check runs after the parent constructor has already received the context.
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    protected void bindCertificateStore() {
        bind(CertificateInstaller3.class).to(EnterpriseCertificateManager.class).in(Singleton.class);
    }
}
