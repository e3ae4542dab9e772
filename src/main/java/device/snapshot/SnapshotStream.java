/*
 * Updatable snapshot source that can be toggled active, written whole or in chunks to a
 * SerialBuffer, and read as key-value items.
 */
package device.snapshot;

import java.io.IOException;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;

public interface SnapshotStream extends Updatable {
	void setActive(boolean isActive);

	void writeTo(SerialBuffer buffer) throws IOException;

	void writeChunkTo(SerialBuffer buffer) throws IOException;

	KeyValueStore getItems();
}
