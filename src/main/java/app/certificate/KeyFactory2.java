/*
 * Creates a KeyCipher bound to the given alias; CryptoModule binds it to AesGcmKeyFactory.
 */
package app.certificate;

public interface KeyFactory2 {

    KeyCipher create(String alias);
}
