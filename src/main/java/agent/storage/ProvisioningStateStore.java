/*
 * Keeps one provisioning state in a named preference store obtained through
 * ValueLookup.resolveDefault. Reads and writes are synchronized, so concurrent calls on one
 * instance do not interleave. Values are stored as enum names, and fromValue maps any unrecognized
 * string back to UNKNOWN.
 */
package agent.storage;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProvisioningStateStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisioningStateStore.class);

    private static final String PREFS_NAME = "finalize_provisioning_pref";
    private static final String STATE_KEY = "provisioning_state";

    public static final Companion Companion = new Companion();

    private final ValueLookup storageProvider;

    @Inject
    public ProvisioningStateStore(final ValueLookup deviceStorageProvider) {
        this.storageProvider = deviceStorageProvider;
    }

    public final synchronized ProvisioningState getState() {
        final PreferenceStore preferences = storageProvider.resolveDefault(PREFS_NAME);
        // A state that was never written reads as UNKNOWN through this default.
        final String state = preferences.getString(STATE_KEY, "UNKNOWN");
        return ProvisioningState.Companion.fromValue(state);
    }

    public final synchronized void setState(final ProvisioningState value) {
        final PreferenceEditor preferenceEditor = new PreferenceEditor(false);
        preferenceEditor.putString(STATE_KEY, value.name());
        // A fresh store is resolved on each call, so this method keeps no store between calls.
        final PreferenceStore preferences = storageProvider.resolveDefault(PREFS_NAME);
        preferences.applyEditor(preferenceEditor);
    }

    public static enum ProvisioningState {
        UNKNOWN,
        WAITING_FOR_ADMIN_COMPLIANCE_WINDOW,
        IN_ADMIN_COMPLIANCE_WINDOW,
        DONE;

        public static final Companion Companion = new Companion();

        public static final class Companion {
            private Companion() {
            }

            /**
             * valueOf throws for an unknown or null name, and catching Exception turns both into
             * UNKNOWN, so this method does not throw. Example: "DONE" gives DONE, but "done" gives
             * UNKNOWN.
             */
            public final ProvisioningState fromValue(final String s) {
                try {
                    return valueOf(s);
                } catch (Exception e) {
                    LOGGER.debug("Unknown state exception", e);
                    return UNKNOWN;
                }
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
