/*
 * Applies the cross-profile package list to the device policy for the app's admin component. Each
 * change updates the persisted list in CrossProfilePackagesStore first, then passes the full
 * resulting set to setCrossProfilePackages, which replaces the previous list rather than adding to
 * it. Reading asks the policy manager, not the store.
 */
package app.crossprofile;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.text.Joiner2;

import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrossProfilePackagesManager {

    private static final String PACKAGES_LOG_FORMAT = "packages {}";
    private static final Logger LOGGER = LoggerFactory.getLogger(CrossProfilePackagesManager.class);
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final CrossProfilePackagesStore store;

    @Inject
    CrossProfilePackagesManager(@Admin final ComponentName adminComponent,
                                final DevicePolicyManager devicePolicyManager,
                                final CrossProfilePackagesStore crossProfilePackagesStore) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.store = crossProfilePackagesStore;
    }

    /**
     * Example: with {a} stored, packages [b] give {a, b}, which is both saved and applied.
     */
    public void setPackages(String[] packages) {
        final Set<String> crossProfilePackages = store.addPackages(packages);
        devicePolicyManager.setCrossProfilePackages(adminComponent, crossProfilePackages);
        LOGGER.debug(PACKAGES_LOG_FORMAT, crossProfilePackages.toString());
    }

    public void clearPackages() {
        store.clearStoredPackages();
        // Applying an empty set clears the allowlist in the policy as well as the stored value.
        devicePolicyManager.setCrossProfilePackages(adminComponent, Collections.<String>emptySet());
        LOGGER.debug("Delete all packages");
    }

    public void removePackages(String[] packages) {
        final Set<String> crossProfilePackages = store.removeStoredPackages(packages);
        devicePolicyManager.setCrossProfilePackages(adminComponent, crossProfilePackages);
        LOGGER.debug(PACKAGES_LOG_FORMAT, crossProfilePackages.toString());
    }

    public String getPackagesAsString() {
        final Set<String> storedPackages = devicePolicyManager.getCrossProfilePackages(adminComponent);
        // The names are joined with ", " for display; an empty policy set gives an empty string.
        String packagesString = Joiner2.on(", ").join(storedPackages);
        LOGGER.debug(PACKAGES_LOG_FORMAT, packagesString);
        return packagesString;
    }
}
