/*
 * Dependency-injection module for certificate handling in the listed managed modes and device
 * models, reusing CertificateModule5 and overriding four of its binding hooks. One
 * AnyConnectCertificateInstaller2 singleton backs both CertificateInstaller3 and
 * CertificateRepository4, so they share its state. The pending store, the vendor credential
 * manager and the native certificate source each get their own singleton implementation.
 */
package certificate;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({ DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE })
@ServiceMarker
@RecipeGroup({ DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("certificate")
public class CertificateModule7 extends CertificateModule5 {

    @Override
    protected void bindManagedStorage() {
        // Scoping the concrete class makes both interface bindings below resolve to the same
        // instance.
        bind(AnyConnectCertificateInstaller2.class).in(Singleton.class);
        bind(CertificateInstaller3.class)
                .to(AnyConnectCertificateInstaller2.class);
        bind(CertificateRepository4.class)
                .to(AnyConnectCertificateInstaller2.class);
    }

    @Override
    public void bindPendingStore() {
        bind(CertificateRepository3.class).to(LegacyPinCertInstaller.class)
                .in(Singleton.class);
    }

    @Override
    protected void bindCredentialStorage() {
        bind(VendorCertificateManager.class).to(KnoxCertificateStore.class)
                .in(Singleton.class);
    }

    @Override
    protected void bindNativeCertStore() {
        bind(CertificateSource.class).to(KeystoreCertificateSource.class)
                .in(Singleton.class);
    }
}
