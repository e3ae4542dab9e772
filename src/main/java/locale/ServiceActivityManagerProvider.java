/*
 * Returns ActivityManager.getService directly, with none of the exception handling that
 * ActivityManagerNativeProvider adds.
 */
package locale;

import android.app.ActivityManager;
import android.app.IActivityManager;

public final class ServiceActivityManagerProvider implements ActivityManagerProvider {

    public IActivityManager get() {
        return ActivityManager.getService();
    }
}
