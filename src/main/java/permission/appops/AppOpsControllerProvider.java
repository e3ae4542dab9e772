/*
 * Supplies an AppOpsController whose op-code table matches the device's SDK level, and builds a
 * new controller on every get call.
 */
package permission.appops;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import javax.inject.Provider;

import device.control.AndroidVersion;

public class AppOpsControllerProvider implements Provider<AppOpsController> {

    private Context context;

    public AppOpsControllerProvider(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("NewApi")
    public AppOpsController get() {
        // Levels are checked from newest to oldest: a level at or above OREO but below R gets
        // AppOpCodes26, and anything below OREO gets AppOpCodes23.
        if (Build.VERSION.SDK_INT >= AndroidVersion.R.getApiLevel())
            return new AppOpsControllerImpl(context, new AppOpCodes110());
        else if (Build.VERSION.SDK_INT >= AndroidVersion.OREO.getApiLevel())
            return new AppOpsControllerImpl(context, new AppOpCodes26());
        else
            return new AppOpsControllerImpl(context, new AppOpCodes23());
    }
}
