/*
 * Describes one package entry: its ids, names, file paths, size, certificate container, action,
 * install result, attempt count, dependencies, and flags such as enabled, installable, removable
 * and silent. Handlers read it to locate and process the archive and write their outcome back with
 * setResult.
 */
package packager;

import java.util.List;

import container.Container;
import net.quaritor.mobicontrol.packager.PackageInstallSchedule;

public interface PackageDescriptor {

	void release();

	boolean isInstallable();

	Long getSize();

	Container getCertificateInfo();

	int getStatus();

	String getPackageFileName();

	Long getId();

	void setId(Long id);

	boolean isUninstallRequired();

    void setEnabled(boolean enabled);

    int getAttempts();

    void resetAttempts();

	/**
	 * UninstallPackageHandler and finishInstall set this before handing the descriptor to
	 * PackageStatusReporter, which maps it to a reported install status.
	 */
	PackageInstallStatus getResult();

	List<PackageDependency> getDependencies();

	void setResult(PackageInstallStatus status);

	String getMessage();

	int describeContents();

	String getPackageName();

    PackageAction getAction();

	PackageInstallSchedule getInstaller();

	void resetState();

	String getPackageId();

    String getName();

    boolean isEnabled();

	List<PackageDependency2> getStatesDependencies();

	boolean isRemovable();

	void setReported(boolean isReported);

	String getInstallPath();

	boolean isVersionAtLeast(long version);

	boolean isInstalled();

	void markProcessed();

	int getVersionCode();

	void setPackageFileName(String fileName);

	String getFilePath();

	void setSilent(boolean silent);
}
