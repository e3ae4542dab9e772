/*
 * Describes anything that can refresh its state through update, which may fail with
 * SnapshotItemException.
 */
package device.snapshot;

public interface Updatable {
    void update() throws SnapshotItemException;
}
