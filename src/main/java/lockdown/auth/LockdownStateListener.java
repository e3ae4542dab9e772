/*
 * Receives start, stop, resume and pause notifications through four methods.
 */
package lockdown.auth;

public interface LockdownStateListener {
    void onStart();

    void onStop();

    void onResume();

    void onPause();
}
