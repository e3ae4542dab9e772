/*
 * Resolves PreferenceStore instances by name from local, remote or default sources, or returns the
 * current one.
 */
package app.util2;

public interface ValueLookup {
    PreferenceStore resolveLocal(final String stringValue);

    PreferenceStore resolveRemote(final String str) throws SecurePrefsException;

    PreferenceStore resolveDefault(final String stringValue);

    PreferenceStore resolveCurrent();

    /**
     * getStorage and getStore both delegate to resolveDefault unless an implementation overrides
     * them.
     */
    default PreferenceStore getStorage(final String name) {
        return resolveDefault(name);
    }

    default PreferenceStore getStore(final String name) {
        return resolveDefault(name);
    }
}
