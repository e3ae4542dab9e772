/*
 * Guice module for the snapshot module ID: it fixes the OS type and subtype integers and binds
 * SnapshotStream to DefaultSnapshotItems and SnapshotProvider to SnapshotCollector, both as
 * singletons.
 */
package device.snapshot;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.platform.OsSubType;
import app.platform.OsType;

@ModuleId("snapshot")
public class SnapshotModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(Integer.class).annotatedWith(OsType.class).toInstance(600);
        bind(Integer.class).annotatedWith(OsSubType.class).toInstance(85);
        bind(SnapshotStream.class).to(DefaultSnapshotItems.class).in(Singleton.class);
        bind(SnapshotProvider.class).to(SnapshotCollector.class).in(Singleton.class);
    }
}
