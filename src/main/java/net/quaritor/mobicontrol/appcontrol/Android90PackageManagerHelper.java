/*
 * Reads package version codes as the full long value, which carries the major version in its high
 * 32 bits.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

/**
 * {@link AndroidPackageManagerHelper} for Android 9 and above.
 */
public class Android90PackageManagerHelper extends AndroidPackageManagerHelper {

    @Inject
    public Android90PackageManagerHelper(final Context context) {
        super(context);
    }

    @Override
    protected long getVersionCode(final PackageInfo packageInfo) {
        // A null package info yields 0 instead of throwing.
        if (packageInfo == null) {
            return 0L;
        }

        return packageInfo.getLongVersionCode();
    }
}
