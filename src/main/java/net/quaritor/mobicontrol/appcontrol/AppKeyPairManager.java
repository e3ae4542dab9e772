package net.quaritor.mobicontrol.appcontrol;

/**
 * Grants applications access to installed key pairs.
 */
public interface AppKeyPairManager {

    /**
     * @return true when the package may now use the key pair under the alias
     */
    boolean grantKeyPair(String packageName, String certProvider, String alias);

    /**
     * @return true when the package's access to the key pair was taken away
     */
    boolean revokeKeyPair(String packageName, String certProvider, String alias);
}
