/*
 * Writes a preferred activity through PackageManager.replacePreferredActivity. It passes the given
 * filter and component, IntentFilter.MATCH_CATEGORY_EMPTY as the match value, and the launcher
 * list converted to an array as the set of alternatives. Because it is an injected
 * PreferredActivityWriter, LauncherSelectionLockdown can be given another implementation.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.inject.Inject;

import java.util.List;

public final class PackagePreferredActivityWriter implements PreferredActivityWriter {

    private final PackageManager packageManager;

    @Inject
    public PackagePreferredActivityWriter(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public void replacePreferredActivity(
            @NonNull IntentFilter intentFilter,
            @NonNull List<ComponentName> launchers,
            @NonNull ComponentName componentName
    ) {
        packageManager.replacePreferredActivity(
                intentFilter,
                IntentFilter.MATCH_CATEGORY_EMPTY,
                launchers.toArray(new ComponentName[0]),
                componentName
        );
    }
}
