/*
 * Callback pair for lockdown state, with one call on start and one on stop.
 */
package lockdown;

public interface LockdownStateListener {
    void onStart();
    void onStop();

}
