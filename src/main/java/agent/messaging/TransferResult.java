/*
 * Two transfer outcomes, looked up either by name or by ordinal.
 */
package agent.messaging;

import app.util2.Enums;

import com.google.common.base.Optional;

public enum TransferResult {
    TRANSFER_SUCCESS,
    TRANSFER_FAIL;

    public static Optional<TransferResult> forName(final String name) {
        return Enums.getIfPresent(TransferResult.class, name);
    }

    /**
     * Maps an ordinal to a constant: 0 gives TRANSFER_SUCCESS, 1 gives TRANSFER_FAIL, and -1 or 2
     * and above give absent.
     */
    public static Optional<TransferResult> from(final int result) {
        if (result > -1 && result < TransferResult.values().length) {
            return Optional.of(values()[result]);
        } else {
            return Optional.absent();
        }
    }
}
