package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import recenthistory.RecentHistoryCleaner;
import recenthistory.RecentHistoryCleanerImpl;

@ManagedModes
@ModuleId("recentHistoryCleaner")
public class RecentHistoryCleanerModule extends AbstractModule {

    @Override
    protected void configure() {
        // One RecentHistoryCleanerImpl instance is shared by every injection point, including the
        // LG launch controller's base class.
        bind(RecentHistoryCleaner.class).to(RecentHistoryCleanerImpl.class).in(Singleton.class);
    }

}
