/*
 * Hides how FrpPolicyController's change intent is delivered; each module binds its own
 * implementation.
 */
package pelmerix;

import android.content.Intent;

interface IntentBroadcaster {

    void broadcast(Intent intent);
}
