/*
 * Pushes one managed-configuration Bundle to every package in an injected set, calling
 * DevicePolicyManager.setApplicationRestrictions as the injected admin component. The admin
 * component, manager and package set arrive by constructor injection and are never reassigned.
 * applyRestrictions makes one call per package, so an empty set makes no calls.
 */
package app.restrictions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.modules.BindingQualifier;

public class AppRestrictionsApplier {

    private static final Logger LOG = LoggerFactory.getLogger(AppRestrictionsApplier.class);

    private final Set<String> packages;
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public AppRestrictionsApplier(@Admin ComponentName adminComponent,
                                  DevicePolicyManager devicePolicyManager,
                                  @BindingQualifier Set<String> packages) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.packages = packages;
    }

    /**
     * Every package receives the same Bundle object. An exception thrown for one package ends the
     * loop, so the packages after it in the set are not updated.
     */
    public void applyRestrictions(Bundle restrictions) {
        for (String pkg : packages) {
            LOG.debug("applying restrictions for {}", pkg);
            devicePolicyManager.setApplicationRestrictions(adminComponent, pkg, restrictions);
        }
    }
}
