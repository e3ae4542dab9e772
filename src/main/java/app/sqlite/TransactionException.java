package app.sqlite;

/**
 * Indicates an error inside the transaction.
 */
@SuppressWarnings("PMD.ExceptionAsFlowControl")
public class TransactionException extends Exception {
    /**
     * Throw from Transaction.run to roll back; runTransaction logs it only at debug.
     */
    public TransactionException(final Exception e) {
        super(e);
    }
}
