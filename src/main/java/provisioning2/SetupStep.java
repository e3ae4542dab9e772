/*
 * A single setup action; implementations do all their work in configure, which takes no arguments
 * and returns nothing.
 */
package provisioning2;

public interface SetupStep {
    void configure();
}
