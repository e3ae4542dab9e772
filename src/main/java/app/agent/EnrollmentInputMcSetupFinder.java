/*
 * Supplies setup settings either from the "enrollment_input" preference store or from the base
 * file loader. When that store's "is_mc_setup_enroll" flag is true, the setup is rebuilt from the
 * keys listed under "mc_setup_keys_input". Otherwise reading falls through to SetupFileLoader.
 */
package app.agent;

import com.google.inject.Inject;

import app.permission.PermissionState;
import app.policy.AgentConfiguration;
import app.util2.KeyValueStore;
import app.util2.PreferenceStore;
import app.util2.StreamOpener;
import app.util2.ValueLookup;

import java.util.Collections;

import net.quaritor.mobicontrol.sdcard.SdCardManager;

public final class EnrollmentInputMcSetupFinder extends SetupFileLoader {

    private final PreferenceStore settings;

    @Inject
    public EnrollmentInputMcSetupFinder(
            StreamOpener streamResourceAccessor,
            AgentConfiguration agentConfiguration,
            PermissionState permissionGrantManager,
            SdCardManager sdCardManager,
            ValueLookup deviceStorageProvider
    ) {
        super(streamResourceAccessor, agentConfiguration, permissionGrantManager, sdCardManager);
        // Resolved once in the constructor; every later read uses this same store.
        this.settings = deviceStorageProvider.resolveDefault("enrollment_input");
    }

    @Override
    public KeyValueStore readSettings() {
        if (settings.getBoolean("is_mc_setup_enroll", false)) {
            return readSetupFromStorage();
        }

        return super.readSettings();
    }

    @Override
    public boolean shouldSkipSetup() {
        // Always answers false to the base loader's skip check.
        return false;
    }

    public final KeyValueStore readSetupFromStorage() {
        KeyValueStore setup = new KeyValueStore();
        Iterable<String> setupKeys = settings.getStringSet(
                "mc_setup_keys_input",
                Collections.emptySet()
        );
        // An empty or missing key list gives an empty store, and a listed key with no value is
        // stored as an empty string.
        for (String key : setupKeys) {
            String value = settings.getString(key, "");
            setup.putString(key, value);
        }
        return setup;
    }
}
