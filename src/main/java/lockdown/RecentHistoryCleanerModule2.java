/*
 * Module for API level LOLLIPOP and above that replaces the parent's configure entirely, without
 * calling super. It binds RecentHistoryCleaner to a singleton RecentTasksCleaner.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.recents.RecentHistoryCleaner;

@ModuleId("recentHistoryCleaner")
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class RecentHistoryCleanerModule2 extends RecentHistoryCleanerModule {
    @Override
    protected void configure() {
        bind(RecentHistoryCleaner.class).to(RecentTasksCleaner.class).in(Singleton.class);
    }
}
