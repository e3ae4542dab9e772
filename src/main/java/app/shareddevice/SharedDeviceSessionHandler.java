/*
 * Session hooks for the shared-device activity. checkLoggedIn has the shape of a Kotlin suspend
 * Boolean check.
 */
package app.shareddevice;

import android.app.Activity;

import kotlin.coroutines.Continuation;

public interface SharedDeviceSessionHandler {

    void applyToActivity(Activity sharedDeviceActivity);

    Object checkLoggedIn(Continuation<? super Boolean> continuation);

    void logout();
}
