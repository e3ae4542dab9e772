/*
 * Guice module for Samsung devices on the listed MDM recipe groups that binds CredentialStorage to
 * a single shared KnoxKeyStoreUnlocker. It carries the same "cert-keystore" module id as
 * EmdkCertKeystoreModule, but with Samsung recipe groups and both the SAMSUNG and GOOGLE detector
 * groups.
 */
package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CredentialStorage;
import app.keystore.KnoxKeyStoreUnlocker;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;
import static app.policy.Vendor2.GOOGLE;
import static app.policy.Vendor2.SAMSUNG;

@ServiceMarker
@ModuleId("cert-keystore")
@RecipeGroup({SAMSUNG_MDM4, SAMSUNG_MDM401, SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57})
@DetectorGroup({SAMSUNG, GOOGLE})
@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
public class SamsungCertKeystoreModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CredentialStorage.class).to(KnoxKeyStoreUnlocker.class).in(Singleton.class);
    }
}
