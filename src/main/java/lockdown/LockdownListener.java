/*
 * Callback pair, called once when lockdown starts and once when it ends.
 */
package lockdown;

public interface LockdownListener {
    void onLockdownStart();
    void onLockdownEnd();
}
