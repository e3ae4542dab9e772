/*
 * Adds the sequence that SequencedResultItem builds for DataCollection to a snapshot under the
 * DCRV key, using the injected settings storage.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class DataCollectionItem extends SequencedResultItem {

    private final static String DATA_COLLECTION_KEY = "DCRV";
    public final static String DATA_COLLECTION_NAME = "DCRV";

    @Inject
    public DataCollectionItem(final SettingsStorage settingsStorage) {
        super(settingsStorage);
    }

    @Override
    public void add(final KeyValueStore items) {
        final String data = buildSequence("DataCollection");
        // A blank sequence writes nothing, so the DCRV key appears only when there is data.
        if (!StringUtils.isBlank(data)) {
            items.putString(DATA_COLLECTION_KEY, data);
        }
    }

    @Override
    public String getName() {
        return DATA_COLLECTION_KEY;
    }
}
