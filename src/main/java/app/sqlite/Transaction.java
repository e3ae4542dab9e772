package app.sqlite;

/**
 * Represents a set of operations should be executed inside a transaction.
 */
@FunctionalInterface
public interface Transaction {
    /**
     * Method is ran in a transaction scope.
     *
     * @throws TransactionException If there is an error inside the transaction.
     */
    void run() throws TransactionException;
}
