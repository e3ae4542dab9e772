/*
 * For the listed Zebra device model, binds credential storage to a single
 * CertificateExchangeAccount under the cert-keystore id. KeystoreModule uses that same id to bind
 * CredentialsResetUnlocker with no device restriction.
 */
package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CertificateExchangeAccount;
import app.keystore.CredentialStorage;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup (Vendor2.ZEBRA)
@ModuleId ("cert-keystore")
public class ZebraKeystoreModule extends AbstractModule{

  @Override
  protected void configure () {
    bind (CredentialStorage.class).to (CertificateExchangeAccount.class).in (Singleton.class);
  }
}
