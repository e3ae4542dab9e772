/*
 * Binds CredentialStorage to CredentialsResetUnlocker as one shared instance, under the module id
 * cert-keystore. The recipe group, version range and detector group annotations attach the binding
 * to the listed managed-device models, a minimum version of Lollipop and the Google and Companion
 * vendors. CertKeystoreModule and MotorolaCertKeystoreModule carry the same module id but bind
 * different classes.
 */
package certificate;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CredentialStorage;
import app.keystore.CredentialsResetUnlocker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE, DeviceModel2.COMPANION_MANAGED_PROFILE, DeviceModel2.COMPANION_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup({Vendor2.GOOGLE, Vendor2.COMPANION})
@ModuleId("cert-keystore")
public class CertKeystoreGoogleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CredentialStorage.class).to(CredentialsResetUnlocker.class).in(Singleton.class);
    }
}
