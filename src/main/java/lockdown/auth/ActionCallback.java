/*
 * Declares a callback with a single argument-free method, onComplete, for reporting that some work
 * has finished.
 */
package lockdown.auth;

public interface ActionCallback {
    void onComplete();
}
