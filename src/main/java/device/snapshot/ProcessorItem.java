/*
 * Adds the processor name from PhoneIdentifiers to full snapshots under the Processor key; partial
 * snapshots leave it out.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class ProcessorItem extends SnapshotItem {
    private static final String PROCESSOR_KEY = "Processor";

    private final PhoneIdentifiers processorInfo;

    @Inject
    public ProcessorItem(PhoneIdentifiers processorInfo) {
        this.processorInfo = processorInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        String processorName = processorInfo.getProcessorName();
        // A blank processor name writes nothing, so the Processor key is present only when a name
        // is known.
        if (!StringUtils.isBlank(processorName)) {
            items.putString(PROCESSOR_KEY, processorName);
        }
    }

    @Override
    public String getName() {
        return PROCESSOR_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
