/*
 * Boolean setting bound to one settings key and default. readStored and write apply readBoolean
 * and writeBoolean to that key. Subclasses fix the key and default by passing them to this
 * constructor.
 */
package communication;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoredBooleanSetting {
	private static final Logger logger = LoggerFactory.getLogger(StoredBooleanSetting.class);

    private final SettingsStorage storage;
    private final SettingsKey key;
    private final boolean defaultValue;

    @Inject
    protected StoredBooleanSetting(SettingsStorage settings, SettingsKey key, boolean defaultValue) {
        this.storage = settings;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    protected boolean readBoolean(SettingsKey aKey, boolean aDefaultValue) {
        // A missing or non-boolean value gives the default. The cast unboxes the Optional's result
        // to a primitive.
        final boolean result = (boolean)storage.getValue(aKey).asBoolean().or(aDefaultValue);
        logger.debug("got {} from storage", result);
        return result;
    }

    protected boolean readStored() {
        return readBoolean(this.key, this.defaultValue);
    }

    protected void writeBoolean(SettingsKey aKey, boolean aNewValue) {
        // The value is stored as a typed boolean, which asBoolean reads back.
        storage.setValue(aKey, StorageValue.ofBoolean(aNewValue));
        logger.debug("storage set to {}", aNewValue);
    }

    protected void write(boolean aNewValue) {
        writeBoolean(this.key, aNewValue);
    }
}
