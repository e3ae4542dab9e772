package net.quaritor.mobicontrol.phone;

import android.content.Intent;

/**
 * Handles a ringing call's phone state broadcast under the call policy.
 */
public interface IncomingCallProcessor {
    void handleIncomingCall(Intent intent);
}
