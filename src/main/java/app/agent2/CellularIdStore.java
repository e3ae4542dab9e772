/*
 * Reads the default SIM slot from the CellularId section of SettingsStorage and returns it as a
 * nullable Integer.
 */
package app.agent2;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public final class CellularIdStore {
    private static final String SECTION = "CellularId";
    private static final String DEFAULT_SIM_SLOT = "DefaultSimSlot";
    public static final CellularIdStoreDefaults companion = new CellularIdStoreDefaults();
    /**
     * Assigned once in the static block at the end of the class, from SECTION and
     * DEFAULT_SIM_SLOT.
     */
    private static final SettingsKey defaultSimSlotKey;

    private final SettingsStorage storage;


    @Inject
    public CellularIdStore(SettingsStorage storage) {this.storage = storage;}

    public final SettingsStorage getStorage() {
        return storage;
    }

    public Integer getDefaultSimSlot() {
        // Returns null when the stored value's Optional is absent, so callers have to handle a
        // missing slot instead of assuming one.
        Optional<Integer> value = storage.getValue(defaultSimSlotKey).asInteger();
        return value.orNull();

    }

    public static final class CellularIdStoreDefaults {
        private CellularIdStoreDefaults() {
        }
    }

    static {
        defaultSimSlotKey = SettingsKey.forSectionAndKey(SECTION, DEFAULT_SIM_SLOT);
    }
}
