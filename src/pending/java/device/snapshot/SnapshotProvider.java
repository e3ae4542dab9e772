package device.snapshot;

import app.json.DeviceSnapshot;

public interface SnapshotProvider extends Updatable {
    DeviceSnapshot getSnapshot();
}
