/*
 * Streams the list of downloaded packages into a snapshot buffer. writeTo loads descriptors
 * through loadPackages and skips those whose result is UNKNOWN. It turns each remaining descriptor
 * into a serialized key-value record with describePackage. The records go into a separate buffer,
 * which is then copied into the caller's buffer. The snapshot item set and version selector are
 * handed to GenericSnapshot unchanged.
 */
package device.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import app.util2.VersionSelector;
import packager.PackageDescriptor;
import packager.PackageDescriptorDao;
import packager.PackageInstallStatus;

public class InstalledPackagesCollector extends GenericSnapshot {
    private static final Logger LOG = LoggerFactory.getLogger(InstalledPackagesCollector.class);

    private final PackageDescriptorDao packageRepository;

    @Inject
    public InstalledPackagesCollector(@SnapshotItemSet Set<SnapshotItem> items,
                                      PackageDescriptorDao packageRepository,
                                      VersionSelector snapshotOptionsProvider) {
        super(items, snapshotOptionsProvider);
        this.packageRepository = packageRepository;
    }

    /**
     * Each record has these keys: Pck for the package name, Ver for the install path, Status for
     * the result's snapshot value and, when the certificate info is set, ContainerId.
     */
    protected static String describePackage(PackageDescriptor pkg) {
        KeyValueStore builder = new KeyValueStore();
        builder.putString("Pck", pkg.getName());
        builder.putString("Ver", pkg.getInstallPath());
        PackageInstallStatus result = pkg.getResult();
        // A descriptor without a result is reported as INVALID_PACKAGE instead of failing on the
        // null.
        if (result == null) result = PackageInstallStatus.INVALID_PACKAGE;
        builder.putString("Status", result.getSnapshotValue());
        if(!pkg.getCertificateInfo().isUnset()){
            builder.putString("ContainerId", pkg.getCertificateInfo().getId());
        }
        return builder.serialize();
    }

    @Override
    public void writeTo(SerialBuffer buffer) throws IOException {
        List<PackageDescriptor> items = loadPackages();
        SerialBuffer packageBuffer = new SerialBuffer();
        LOG.debug("Packages {}", items.size());
        for (PackageDescriptor item : items) {
            // Only UNKNOWN results are dropped here. A null result still reaches describePackage
            // and is written as INVALID_PACKAGE.
            if (item.getResult() == PackageInstallStatus.UNKNOWN) continue;

            String packageDescription = describePackage(item);
            LOG.debug("Package {}:", packageDescription);
            packageBuffer.writeString(packageDescription);
        }
        // The records are gathered first, so the caller's buffer receives them as one nested
        // buffer copy.
        buffer.writeBufferCopy(packageBuffer);
    }

    /**
     * Protected, so a subclass can change which packages are reported. By default the repository
     * is asked for the downloaded ones.
     */
    protected List<PackageDescriptor> loadPackages() {
        return packageRepository.findDownloaded();
    }
}
