/*
 * Implements ValueLookup by building a new SecurePreferences store on every call, each from the
 * injected Android Context. Local stores use device-protected storage, remote stores pass a true
 * flag, default stores are keyed by a tag, and the current store uses the context alone.
 */
package agent.storage;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.SecurePrefsException;
import app.util2.SecurePreferences;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

public class DeviceStorageFactory implements ValueLookup {
    private final Context context;

    @Inject
    public DeviceStorageFactory(final Context context) {
        this.context = context;
    }

    @Override
    public PreferenceStore resolveLocal(final String profileId) {
        // A device-protected storage context points at storage that Android makes readable before
        // the user first unlocks the device, unlike the plain context used by the other methods.
        return new SecurePreferences(profileId, context.createDeviceProtectedStorageContext());
    }

    @Override
    public PreferenceStore resolveRemote(final String packageName) throws SecurePrefsException {
        return new SecurePreferences(packageName, context, true);
    }

    @Override
    public PreferenceStore resolveDefault(final String tag) {
        return new SecurePreferences(tag, context);
    }

    @Override
    public PreferenceStore resolveCurrent() {
        return new SecurePreferences(context);
    }
}
