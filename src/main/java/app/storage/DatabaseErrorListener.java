package app.storage;

/**
 * Told when an operation on the agent's database fails.
 */
public interface DatabaseErrorListener {

    void onDatabaseOperationFailed();
}
