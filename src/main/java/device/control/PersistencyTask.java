package device.control;

/**
 * ImmortalityTaskManager runs these on an executor and may interrupt an enable call when it
 * cancels.
 */
public interface PersistencyTask {
    /**
     * Reset Persistency
     * @throws ResetFailedException if operation failed
     */
    void resetPersistency() throws ResetFailedException;

    /**
     * Enable Persistency
     * @throws ResetFailedException if operation failed
     */
    void enablePersistency() throws ResetFailedException;
}
