package telvefen;

/**
 * Provides means of polling for Accessibility Settings.
 */
public interface TelveFen {

    /**
     * Start polling for Accessibility Settings.
     */
    boolean startPolling();

    /**
     * Stop polling for Accessibility Settings.
     */
    boolean stopPolling();
}
