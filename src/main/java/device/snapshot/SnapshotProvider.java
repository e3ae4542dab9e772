/*
 * Supplies the latest JSON snapshot, refreshed by the update method it inherits from Updatable.
 */
package device.snapshot;

import com.google.gson.JsonObject;

public interface SnapshotProvider extends Updatable {
    JsonObject getSnapshot();
}
