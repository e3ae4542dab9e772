/*
 * InstalledPackagesCollector whose package list comes from the injected CopeService; the item set,
 * package repository and version selector pass unchanged to the superclass, and
 * SnapshotModuleApi26 binds it as the SnapshotStream.
 */
package device.snapshot;

import com.google.inject.Inject;

import java.util.List;
import java.util.Set;

import afw.cope.CopeService;
import app.util2.VersionSelector;
import packager.PackageDescriptor;
import packager.PackageDescriptorDao;

public class SnapshotItemsProvider extends InstalledPackagesCollector {

    private final CopeService source;

    @Inject
    public SnapshotItemsProvider(@SnapshotItemSet Set<SnapshotItem> snapshotItems,
                                 PackageDescriptorDao packageRepository,
                                 VersionSelector snapshotOptionsProvider,
                                 CopeService source) {
        super(snapshotItems, packageRepository, snapshotOptionsProvider);
        this.source = source;
    }

    @Override
    protected List<PackageDescriptor> loadPackages() {
        return source.getInstalledPackages();
    }
}
