/*
 * Lets a caller start an intent from a given activity without depending on the implementation.
 */
package app.launcher;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLauncher {
    void launch(Intent intent, Activity activity);
}
