/*
 * Contributes a snapshot entry keyed "KnoxContainers" with an empty string value and reports that
 * it is needed in partial snapshots; the Companion gives callers that same key without needing an
 * instance.
 */
package net.quaritor.mobicontrol.knox.container;

import app.util2.KeyValueStore;
import device.snapshot.SnapshotItem;

public final class KnoxContainerSnapshotItem extends SnapshotItem {

    public static final Companion Companion = new Companion();

    private static final String NAME = "KnoxContainers";

    @Override
    public void add(KeyValueStore items) {
        items.putString(NAME, "");
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static final class Companion {

        private Companion() {
        }

        public final String getNAME() {
            return NAME;
        }
    }
}
