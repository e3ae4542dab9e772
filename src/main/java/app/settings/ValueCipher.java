/*
 * Encrypts and decrypts stored setting values; decrypt may throw SettingsLoadException, which
 * SecureSettingsStorage answers by calling decryptLegacy.
 */
package app.settings;

public interface ValueCipher {

    byte[] decryptLegacy(byte[] value);

    byte[] decrypt(byte[] value) throws SettingsLoadException;

    byte[] encrypt(byte[] value);
}
