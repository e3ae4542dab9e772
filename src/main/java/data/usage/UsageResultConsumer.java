/*
 * Callback that receives a NetworkStateChecker result.
 */
package data.usage;

import app.datausage.NetworkStateChecker;

public interface UsageResultConsumer {
    void onResult(NetworkStateChecker result);
}
