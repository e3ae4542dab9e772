/*
 * Configuration for TLS key material. Implementers supply the password, key store and trust store,
 * while the defaults are strict: not lenient, hostname and expiry checked, default store used.
 */
package comm.messages;

import java.security.KeyStore;

public interface KeyStoreConfig {

  default boolean isLenient() {
    return false;
  }

  default boolean isVerifyHostname() {
    return true;
  }

  default boolean isCheckExpiry() {
    return true;
  }

  default boolean isUseDefaultStore() {
    return true;
  }

  char[] getPassword();

  KeyStore getKeyStore();

  KeyStore getTrustStore();

}
