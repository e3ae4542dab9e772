/*
 * Single action with no arguments or result, run through run().
 */
package lockdown;

public interface LockdownTask {
    void run();
}
