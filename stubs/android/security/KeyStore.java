// Stand-in for the hidden framework key store class that Android 15's android-all no longer holds (KeyStore2 took its place); it offers no state query.
package android.security;

public class KeyStore {
    private static final KeyStore INSTANCE = new KeyStore();

    public static KeyStore getInstance() {
        return INSTANCE;
    }
}
