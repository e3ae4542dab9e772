/*
 * Binds CredentialStorage to PasswordSetKeyStoreUnlocker as one shared instance. It is tagged for
 * the listed Motorola MX recipe groups, the two managed-device modes and the Motorola and Google
 * vendors. It shares the cert-keystore module id with the Google and Zebra keystore modules, which
 * bind other classes.
 */
package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CredentialStorage;
import app.keystore.PasswordSetKeyStoreUnlocker;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup({Vendor2.MOTOROLA, Vendor2.GOOGLE})
@ModuleId("cert-keystore")
public class MotorolaCertKeystoreModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CredentialStorage.class).to(PasswordSetKeyStoreUnlocker.class).in(Singleton.class);
    }
}
