/*
 * Limits the certified device-admin module to API level M and above and swaps the admin receiver.
 * All other bindings come from the parent's configure(), which calls the overridden hook below.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.afw.certified.Afw60CertifiedDeviceAdminReceiver;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Device admin Module for Android (certified APIs).
 */
@RecipeGroup(value = {DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
@DetectorGroup(value = Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("device-admin")
public class Afw60CertifiedDeviceAdminModule extends AfwCertifiedDeviceAdminModule {

    @Override
    protected void bindDeviceAdminReceiver() {
        // Bound under the AdminReceiver qualifier as a singleton, so each injection of the admin
        // receiver gets one shared Afw60CertifiedDeviceAdminReceiver instead of the parent's
        // AfwCertifiedDeviceAdminReceiver.
        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(Afw60CertifiedDeviceAdminReceiver.class)
                .in(Singleton.class);

    }
}
