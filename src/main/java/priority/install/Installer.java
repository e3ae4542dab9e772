package priority.install;

/**
 * Abstraction for priority installables, both Payload (script) and
 * Package (application) installables.
 */
public interface Installer {

    /**
     * Determines if the {@code installable} can be installed now.
     *
     * @param installable installable
     * @return true if its dependencies meet the criteria, false otherwise.
     */
    boolean canStart(final Installable installable);

    /**
     * Installs the specified {@code installable}.
     *
     * @param installable installable
     */
    void onStarted(final Installable installable);

    /**
     * Updates the received {@code installable} with new status
     *
     * @param installable installable
     */
    void onFinished(final Installable installable);

}
