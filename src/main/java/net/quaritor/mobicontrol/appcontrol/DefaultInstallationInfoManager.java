/*
 * Keeps an in-memory list of package names installed under management. The list is seeded from a
 * stored preference at construction and written back only when commitManagedInstalledList runs.
 * Add and remove change the list while holding a lock on the list itself. Commit and get copy the
 * list under that lock and then work with storage outside it. Version and installed checks go
 * straight to the injected package inspector. A package-uninstalled message removes the named
 * package and commits at once.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.util2.PackageInspector;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.errors.InvalidPackageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Subscriber;

@Subscriber
public class DefaultInstallationInfoManager implements ApplicationInstallationInfoManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultInstallationInfoManager.class);

    private final PackageInspector packageInfoRetriever;
    private final List<String> managedAppsList;
    private final MdmInstalledPreference mdmInstalledPreference;

    @Inject
    public DefaultInstallationInfoManager(PackageInspector packageInfoRetriever, ValueLookup valueLookup) {
        this.packageInfoRetriever = packageInfoRetriever;
        this.mdmInstalledPreference = new MdmInstalledPreference(this, valueLookup);
        managedAppsList = new ArrayList<>();
        // If the stored list cannot be read, the error is only logged and the manager starts
        // empty. While the list stays empty, getManagedInstalledList tries storage again on each
        // call.
        try {
            managedAppsList.addAll(mdmInstalledPreference.read());
        } catch (PreferenceAccessException e) {
            LOGGER.error("Constructor - error reading from preferences", e);
        }
    }

    @Override
    public void addToManagedInstalledList(String packageName) {
        LOGGER.debug("Adding {} to managed installed list!", packageName);
        synchronized (managedAppsList) {
            // Duplicates are skipped, so the list behaves like an ordered set: adding "com.a"
            // twice leaves one entry.
            if (!managedAppsList.contains(packageName)) {
                managedAppsList.add(packageName);
            }
        }
    }

    @Override
    public void commitManagedInstalledList() throws ManagerGenericException {
        List<String> snapshot;
        synchronized (managedAppsList) {
            // The copy is taken under the lock so the write sees a stable list, and the lock is
            // not held during storage I/O.
            snapshot = new ArrayList<>(managedAppsList);
        }
        try {
            // The in-memory list is left as it is whether the write succeeds or fails; a failure
            // reaches the caller as ManagerGenericException.
            mdmInstalledPreference.write(snapshot);
        } catch (PreferenceAccessException e) {
            throw new ManagerGenericException("Error committing managed list of installed apps", e);
        }
    }

    @Override
    public String getApplicationVersionName(String packageName) {
        String versionName = null;
        try {
            versionName = packageInfoRetriever.getVersionName(packageName);
        } catch (InvalidPackageException ex) {
            // The exception is dropped, so an invalid package yields null.
            LOGGER.warn("Error is getting version ");
        }
        return versionName;
    }

    @Override
    public List<String> getManagedInstalledList() throws ManagerGenericException {
        List<String> defaultAppsList;
        synchronized (managedAppsList) {
            // Callers get a LinkedList copy, so changing the result never touches the shared
            // field.
            defaultAppsList = new LinkedList<>(managedAppsList);
        }
        // An empty list falls back to the stored preference. The stored result is returned but not
        // loaded into the field, so storage is read again on the next call.
        if (defaultAppsList.isEmpty()) {
            try {
                defaultAppsList = mdmInstalledPreference.read();
            } catch (PreferenceAccessException e) {
                throw new ManagerGenericException("Error getting list of managed installed apps", e);
            }
        }
        return defaultAppsList;
    }

    @Override
    public boolean isApplicationInstalled(String packageName) {
        return packageInfoRetriever.isInstalled(packageName);
    }

    /**
     * Returns true if the managed apps list is empty and false otherwise
     *
     */
    protected boolean isManagedInstalledListEmpty() {
        return managedAppsList.isEmpty();
    }

    @Subscriptions(
            @Subscription(value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", action = "")
    )
    public void onPackageUninstalled(Message2 msg) throws MessageDeliveryException {
        try {
            // The package name comes from the "package" extra; an absent name matches no entry and
            // nothing happens.
            String packageFullName = msg.getBundle().getString("package");
            List<String> list = getManagedInstalledList();
            // Only a tracked package is removed and committed. Removal happens in memory first, so
            // if the commit fails the list has already lost the entry while storage still holds
            // it.
            if (!list.isEmpty() && (list.contains(packageFullName))) {
                removeFromManagedInstalledList(packageFullName);
                commitManagedInstalledList();
            }
        } catch (ManagerGenericException e) {
            // Both storage failures, reading in getManagedInstalledList and writing in the commit,
            // surface to the message bus as a delivery failure.
            throw new MessageDeliveryException(e);
        }
    }

    @Override
    public void removeFromManagedInstalledList(String packageName) {
        LOGGER.debug("Removing {} from managed installed list!", packageName);
        synchronized (managedAppsList) {
            // remove(Object) drops only the first match, which is enough because add never stores
            // duplicates.
            if (managedAppsList.contains(packageName)) {
                managedAppsList.remove(packageName);
            }
        }
    }
}
