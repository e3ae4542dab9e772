/*
 * Adds the sequence built by the parent class for the "TEM" prefix under the TEMRV key, or nothing
 * when the built sequence is null or empty.
 */
package device.snapshot;

import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import com.google.inject.Inject;

public class TemrvItem extends SequencedResultItem {
    public static final String ITEM_NAME = "TEMRV";

    /**
     * Holds the same text as ITEM_NAME, so the item's name and its store key match.
     */
    private static final String NAME = "TEMRV";

    @Inject
    public TemrvItem(final SettingsStorage settingsStorage) {
        super(settingsStorage);
    }

    @Override
    public void add(final KeyValueStore items) {
        String temrvSequence = buildSequence("TEM");
        if (!StringUtils.isNullOrEmpty(temrvSequence)) {
            items.putString(ITEM_NAME, temrvSequence);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

}
