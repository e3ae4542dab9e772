/*
 * Re-encodes a password-protected PKCS12 blob into a new PKCS12 that holds one private-key entry
 * and uses empty passwords. The static entry point c() first parses the input with the keystore
 * and key passwords, keeping the first alias that yields a private key together with its chain. It
 * then writes those values into a fresh in-memory PKCS12 store protected with empty passwords.
 * Parsing failures surface as the JCA exceptions, including KeyStoreException when no entry or no
 * private key is found.
 */
package certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class Pkcs12Converter {
  /**
   * Single shared instance; the constructor is private and c() goes through this field.
   */
  public static final Pkcs12Converter INSTANCE = new Pkcs12Converter();
  private static final Logger log = LoggerFactory.getLogger(Pkcs12Converter.class);

  private Pkcs12Converter() {
  }

  /**
   * Both the store password and the key-entry password are the empty string, so the output can be
   * opened without the original passwords.
   */
  private byte[] toPkcs12(Pkcs12Details pkcs12Details) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    // Loading with null creates an empty store; a KeyStore must be loaded before entries can be
    // set.
    keyStore.load(null);
    keyStore.setKeyEntry(pkcs12Details.getAliasName(), pkcs12Details.getKey(), "".toCharArray(),
            pkcs12Details.getCertificates().toArray(new Certificate[0]));
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    keyStore.store(outputStream, "".toCharArray());
    byte[] result = outputStream.toByteArray();
    outputStream.close();
    return result;
  }

  /**
   * Rejects null arguments with an exception before any parsing. The keystore password opens the
   * container and the key password unlocks the private-key entry, so each must match the input or
   * loading or key extraction fails.
   */
  public static final byte[] c(byte[] passwordProtectedPkcs12,
                               String keystorePassword,
                               String keyPassword)
          throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
    Intrinsics.checkNotNullParameter(passwordProtectedPkcs12, "passwordProtectedPkcs12");
    Intrinsics.checkNotNullParameter(keystorePassword, "keystorePassword");
    Intrinsics.checkNotNullParameter(keyPassword, "keyPassword");
    Pkcs12Converter pkcs12Converter = INSTANCE;
    try {
      // UnrecoverableEntryException, thrown when the key password cannot recover the entry, is
      // raised unchanged through rethrowUnchecked even though the signature does not declare it.
      return pkcs12Converter.toPkcs12(pkcs12Converter.parsePkcs12(passwordProtectedPkcs12, keystorePassword, keyPassword));
    } catch (UnrecoverableEntryException e) {
      // not part of the declared exceptions, so it is passed on unchecked
      throw rethrowUnchecked(e);
    }
  }

  /**
   * Scans the aliases in enumeration order and stops at the first key entry that is a
   * PrivateKeyEntry; certificate-only entries and other key entries are passed over.
   */
  private Pkcs12Details parsePkcs12(byte[] pkcs12,
                                    String keystorePassword,
                                    String keyPassword)
          throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException,
          UnrecoverableEntryException {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    ByteArrayInputStream inputStream = new ByteArrayInputStream(pkcs12);
    // A wrong keystore password or a corrupt blob fails here with IOException before any alias is
    // read.
    keyStore.load(inputStream, keystorePassword.toCharArray());
    Enumeration<String> aliases = keyStore.aliases();
    KeyStore.Entry keyEntry = null;
    String keyAlias = null;
    // An empty store is reported with its own message, separate from a store that has entries but
    // no private key.
    if(!aliases.hasMoreElements()) {
      throw new KeyStoreException("no entries in PKCS12 file");
    }

    while(aliases.hasMoreElements()) {
      KeyStore.Entry candidateKeyEntry = null;
      String candidateAlias = aliases.nextElement();
      if(keyStore.isKeyEntry(candidateAlias)) {
        // Every key entry is opened with the key password, so a key protected with a different
        // password aborts the whole scan with UnrecoverableEntryException rather than being
        // skipped.
        KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(keyPassword.toCharArray());
        candidateKeyEntry = keyStore.getEntry(candidateAlias, passwordProtection);
        log.debug("extracted key entry {} alias = {}", candidateKeyEntry.getClass(), candidateAlias);
      } else {
        log.debug("Skip non-key entry, alias = {}", candidateAlias);
      }
      if(candidateKeyEntry instanceof KeyStore.PrivateKeyEntry) {
        keyAlias = candidateAlias;
        keyEntry = candidateKeyEntry;
        break;
      }
    }
    // keyEntry is still null when no alias produced a private key, which leads to the "no private
    // key" exception.
    if(keyEntry instanceof KeyStore.PrivateKeyEntry) {
      PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
      Certificate[] certificateChain = ((KeyStore.PrivateKeyEntry) keyEntry).getCertificateChain();
      List<Certificate> certificates = ArraysKt.toList(certificateChain);
      return new Pkcs12Details(keyAlias, privateKey, certificates);
    } else {
      throw new KeyStoreException("no private key in PKCS12 file");
    }
  }

  /**
   * Because of erasure the cast to T is not checked, so the original checked exception is thrown
   * as is. The method never returns; the RuntimeException return type only lets callers write
   * "throw rethrowUnchecked(e)".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Immutable value holding the chosen alias, private key and certificate chain; each field has
   * two getters that return the same value.
   */
  private static final class Pkcs12Details {
    private final String alias;
    private final PrivateKey userKey;
    private final List<Certificate> certificateChain;

    public Pkcs12Details(String alias, PrivateKey userKey, List<? extends Certificate> certificateChain) {
      Intrinsics.checkNotNullParameter(alias, "alias");
      Intrinsics.checkNotNullParameter(userKey, "userKey");
      Intrinsics.checkNotNullParameter(certificateChain, "certificateChain");
      this.alias = alias;
      this.userKey = userKey;
      this.certificateChain = (List<Certificate>) certificateChain;
    }

    /**
     * Each mask bit keeps the existing field instead of the argument: 1 keeps the alias, 2 keeps
     * the key and 4 keeps the chain. For example, mask 6 takes the new alias and keeps the current
     * key and chain.
     */
    public static Pkcs12Details copyWithDefaults(Pkcs12Details details, String alias, PrivateKey privateKey, List certificateChain, int mask, Object obj) {
      return details.copy((mask & 1) != 0 ? details.alias : alias, (mask & 2) != 0 ? details.userKey : privateKey, (mask & 4) != 0 ? details.certificateChain : certificateChain);
    }

    public final String getAlias() {
      return this.alias;
    }

    public final PrivateKey getUserKey() {
      return this.userKey;
    }

    public final List<Certificate> getCertificateChain3() {
      return this.certificateChain;
    }

    /**
     * Builds a new instance and applies the same non-null checks as the constructor.
     */
    public final Pkcs12Details copy(String alias, PrivateKey privateKey, List<? extends Certificate> certificateChain) {
      Intrinsics.checkNotNullParameter(alias, "alias");
      Intrinsics.checkNotNullParameter(privateKey, "userKey");
      Intrinsics.checkNotNullParameter(certificateChain, "certificateChain");
      return new Pkcs12Details(alias, privateKey, certificateChain);
    }

    /**
     * Two instances are equal when alias, key and chain are each equal by value.
     */
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Pkcs12Details)) {
        return false;
      }
      Pkcs12Details original = (Pkcs12Details) obj;
      if (!Intrinsics.areEqual(this.alias, original.alias)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.userKey, original.userKey)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.certificateChain, original.certificateChain)) {
        return false;
      }
      return true;
    }

    public final String getAliasName() {
      return this.alias;
    }

    public final List<Certificate> getCertificates() {
      return this.certificateChain;
    }

    public final PrivateKey getKey() {
      return this.userKey;
    }

    /**
     * Combines the three field hashes with multiplier 31 in the same field order equals uses, so
     * equal instances hash alike.
     */
    public int hashCode() {
      return (((this.alias.hashCode() * 31) + this.userKey.hashCode()) * 31) + this.certificateChain.hashCode();
    }

    public String toString() {
      return "Pkcs12Details(alias=" + this.alias + ", userKey=" + this.userKey + ", certificateChain=" + this.certificateChain + ")";
    }
  }
}
