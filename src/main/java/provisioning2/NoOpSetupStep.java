/*
 * A SetupStep whose configure returns without doing anything.
 */
package provisioning2;

public final class NoOpSetupStep implements SetupStep {
    @Override
    public void configure() {
    }
}
