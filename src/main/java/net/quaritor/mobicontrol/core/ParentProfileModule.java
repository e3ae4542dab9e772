/*
 * Guice module that binds a DevicePolicyManager qualified with ParentProfile, so injected code can
 * apply policies to the parent profile from inside a managed profile. The binding is an unscoped
 * provider lambda, so the lookup runs each time an instance is injected, not once when the module
 * is configured. The version annotation's N minimum matches API 24, where getParentProfileInstance
 * first exists.
 */
package net.quaritor.mobicontrol.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module that is used to get parent's DevicePolicyManager instance
 */
@ManagedModes
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
})
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("parent-profile")
public class ParentProfileModule extends AbstractModule {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParentProfileModule.class);

    // Kept for the provider lambda, which reads system services from it at injection time rather
    // than at configure time.
    private final Context context;

    public ParentProfileModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(DevicePolicyManager.class)
                .annotatedWith(ParentProfile.class)
                .toProvider((Provider<DevicePolicyManager>) () -> {
                    try {
                        // The parent instance is resolved on behalf of the app's own admin
                        // component, DeviceAdminAdapter.
                        return ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                                .getParentProfileInstance(new ComponentName(context, DeviceAdminAdapter.class));
                    } catch (SecurityException e) {
                        // A SecurityException here means the calling user has no parent profile.
                        // Injection then falls back to the ordinary manager instead of failing, so
                        // holders of the qualified binding get an instance that acts on the
                        // current user.
                        LOGGER.error("Trying to get parent DevicePolicyManager" +
                                "from a user that doesn't have a parent profile." +
                                "Returning the normal DevicePolicyManager.");
                        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    }
                });
    }
}
