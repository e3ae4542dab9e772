/*
 * Guice module used only in the listed managed modes, recipe groups and vendors on Android Q or
 * later. It binds CredentialStorage to Android10KeyStoreUnlocker as a singleton.
 */
package certificate;

import android.os.Build;

import com.google.inject.Singleton;

import app.keystore.Android10KeyStoreUnlocker;
import app.keystore.CredentialStorage;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ServiceMarker
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("cert-keystore")
public class CertificateKeystoreModule extends SamsungCertKeystoreModule {

    @Override
    protected void configure() {
        // All injected CredentialStorage users share one Android10KeyStoreUnlocker instance.
        bind(CredentialStorage.class).to(Android10KeyStoreUnlocker.class).in(Singleton.class);
    }
}
