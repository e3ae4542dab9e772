package device.snapshot;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * This is the checked failure of SnapshotItem.add. SnapshotItemRegistry logs it and still reads
 * whatever the item wrote before it failed.
 */
public class SnapshotException extends MobiControlException {
    /**
     * Constructs a {@code SnapshotException} with the specified
     * {@code Throwable}.
     *
     * @param throwable the {@code Throwable}
     */
    public SnapshotException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs a {@code SnapshotException} with the specified error message.
     *
     * @param message the error message
     */
    public SnapshotException(String message) {
        super(message);
    }

    /**
     * Constructs a {@code SnapshotException} with the specified error message and
     * {@code Throwable}.
     *
     * @param message   the error message
     * @param throwable the {@code Throwable}
     */
    public SnapshotException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
