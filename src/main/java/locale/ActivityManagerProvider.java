/*
 * Supplies an activity manager to the locale setters; get may return null.
 */
package locale;

import android.app.IActivityManager;

import androidx.annotation.Nullable;

public interface ActivityManagerProvider {

    @Nullable
    public IActivityManager get();
}
