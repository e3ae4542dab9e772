/*
 * Has no device-model or vendor restriction and binds credential storage to a single
 * CredentialsResetUnlocker under the cert-keystore id.
 */
package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CredentialStorage;
import app.keystore.CredentialsResetUnlocker;
import app.modules.ModuleId;

@ModuleId("cert-keystore")
public class KeystoreModule extends AbstractModule {

  @Override
  protected void configure () {
    bind(CredentialStorage.class).to(CredentialsResetUnlocker.class).in(Singleton.class);
  }
}
