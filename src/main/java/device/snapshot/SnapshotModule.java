/*
 * Guice module that binds the snapshot stream to InstalledPackagesCollector and the snapshot
 * provider to SnapshotCollector, each as a singleton, along with two annotated integer settings.
 */
package device.snapshot;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import config.MaxChunkLength;
import config.PercentThreshold;

@ManagedModes
@ServiceMarker
@ModuleId("snapshot")
public class SnapshotModule extends AbstractModule {

    /**
     * Overridable, so a subclass can bind a different package collector.
     */
    protected void bindPackageCollector() {
        bind(SnapshotStream.class).to(InstalledPackagesCollector.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // MaxChunkLength is bound to 800 and PercentThreshold to 95. Consumers inject these values
        // through the annotations.
        bind(Integer.class).annotatedWith(MaxChunkLength.class).toInstance(800);
        bind(Integer.class).annotatedWith(PercentThreshold.class).toInstance(95);
        bindPackageCollector();
        bind(SnapshotProvider.class).to(SnapshotCollector.class).in(Singleton.class);
    }
}
