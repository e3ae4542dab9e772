/*
 * Reads the lock screen owner info text for the current user through the platform's internal
 * LockPatternUtils, creating a new utility object on every read.
 */
package lockscreen;

import android.content.Context;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;
import com.google.inject.Inject;

import device.snapshot.LockscreenMessageSource;

public class LockPatternOwnerInfoProvider implements LockscreenMessageSource {

    private final Context context;

    @Inject
    public LockPatternOwnerInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String readMessage() {
        return new LockPatternUtils(context).getOwnerInfo(UserHandle.myUserId());
    }
}
