/*
 * A unit of work whose run may throw a checked MobiControlException.
 */
package policy.feature;

import net.quaritor.mobicontrol.MobiControlException;

public interface ThrowingTask {
    void run() throws MobiControlException;
}
