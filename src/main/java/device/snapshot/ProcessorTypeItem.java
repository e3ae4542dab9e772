/*
 * Writes the PhoneIdentifiers default phone type, turned into text with String.valueOf, under
 * ProcessorType; partial snapshots leave it out.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;

/**
 * {@link SnapshotItem} to add the processor type.
 */
public class ProcessorTypeItem extends SnapshotItem {
    private static final String PROCESSOR_TYPE_KEY = "ProcessorType";

    private final PhoneIdentifiers processorSource;

    @Inject
    public ProcessorTypeItem(PhoneIdentifiers processorSource) {
        this.processorSource = processorSource;
    }

    @Override
    public void add(KeyValueStore items) {
        // Unlike ProcessorItem there is no blank check, so the key is written on every add call.
        items.putString(PROCESSOR_TYPE_KEY, String.valueOf(processorSource.getDefaultPhoneType()));
    }

    @Override
    public String getName() {
        return PROCESSOR_TYPE_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
