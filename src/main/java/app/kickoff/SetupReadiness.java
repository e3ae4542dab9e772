package app.kickoff;

/**
 * A condition of the device's setup that a policy waits for before it acts.
 */
public interface SetupReadiness {
    boolean isReady();
}
