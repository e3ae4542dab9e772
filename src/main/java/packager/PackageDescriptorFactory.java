/*
 * Builds package descriptors in three ways: from a file, from a key-value property store tied to a
 * container id, or from every field given explicitly. A PathProvider is passed wherever paths must
 * be resolved.
 */
package packager;

import java.io.File;
import java.util.List;

import app.storage2.PathProvider;
import app.util2.KeyValueStore;

public interface PackageDescriptorFactory {
	PackageDescriptor fromFile(File file);

	PackageDescriptor fromProperties(String containerId, KeyValueStore props, int flags, PathProvider pathProvider);

	PackageDescriptor create(long id,
			String name,
			PackageAction command,
			String deviceId,
			String fileName,
			long size,
			String packageName,
			PackageInstallStatus installStatus,
			int attemptCount,
			boolean isEnabled,
			boolean isInstallable,
			int flags,
			List<PackageDependency> dependencies,
			boolean silent,
			String containerId,
			boolean isUninstallRequired,
			String packageFileName,
			final int status, PathProvider pathProvider,
			List<PackageDependency2> properties);
}
