package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.recents.RecentHistoryCleaner;


@ManagedModes
@ModuleId("recentHistoryCleaner")
public class RecentHistoryCleanerModule extends AbstractModule {

    @Override
    protected void configure() {
        // One RecentTasksCleaner instance is shared by every injection point, including the
        // LG launch controller's base class.
        bind(RecentHistoryCleaner.class).to(RecentTasksCleaner.class).in(Singleton.class);
    }

}
