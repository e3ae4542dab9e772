/*
 * Reports whether the app runs in a debug setting: isEnabled is true when the injected build
 * constants mark a debug build or the installed app's manifest carries the debuggable flag.
 */
package app.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.inject.Inject;

public final class AppEnvironment implements Toggleable {
    private final Context context;
    private final BuildConfigConstants buildInfo;

    @Inject
    public AppEnvironment(Context context, BuildConfigConstants buildConfig) {
        this.context = context;
        this.buildInfo = buildConfig;
    }

    @Override
    public boolean isEnabled() {
        boolean debuggable = true;
        if ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            debuggable = false;
        }
        return this.buildInfo.isDebugBuild() || debuggable;
    }

    /**
     * Without injected constants it uses BuildInfo, whose isDebugBuild is always false, so only
     * the debuggable flag decides.
     */
    public AppEnvironment(Context context) {
        this(context, new BuildInfo());
    }
}
