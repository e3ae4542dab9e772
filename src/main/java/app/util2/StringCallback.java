/*
 * Callback that handles a piece of string content and may fail with the app's own checked
 * exception.
 */
package app.util2;

import net.quaritor.mobicontrol.MobiControlException;

public interface StringCallback {

    void process(String content) throws MobiControlException;
}
