/*
 * Lifecycle contract for a lockdown handler; every call except refresh may fail with
 * ProfileSwitchException.
 */
package lockdown;

import app.lockdown.ProfileSwitchException;

public interface LockdownControl {
    void start() throws ProfileSwitchException;

    void stop() throws ProfileSwitchException;

    void refresh();

    void enforce() throws ProfileSwitchException;

    void release() throws ProfileSwitchException;

    void reset() throws ProfileSwitchException;
}
