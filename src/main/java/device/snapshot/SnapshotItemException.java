/*
 * Checked exception that wraps the cause of a snapshot item failure.
 */
package device.snapshot;

public class SnapshotItemException extends Exception {
	public SnapshotItemException(Throwable cause) {
		super(cause);
	}
}
