/*
 * Abstraction for writing the preferred home activity, so LauncherSelectionLockdown can receive
 * PackagePreferredActivityWriter or another implementation by injection.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.util.List;

public interface PreferredActivityWriter {

    void replacePreferredActivity(
            @NonNull IntentFilter intentFilter,
            @NonNull List<ComponentName> launchers,
            @NonNull ComponentName componentName
    );

}
