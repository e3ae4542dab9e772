/*
 * Registers the Sony device admin lifecycle listener as a singleton. The annotations restrict the
 * module to the listed Sony MDM models, and VersionRange gives a Jelly Bean API level as its
 * minimum.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Sony MDM 2,3,4,7,7.1,8 specific module of device admin lifecycle utilities.
 */
@DetectorGroup(Vendor2.SONY)
@ModuleId("device-admin-lifecycle")
@VersionRange(min=Build.VERSION_CODES.JELLY_BEAN)
@RecipeGroup({DeviceModel2.SONY_MDM2,DeviceModel2.SONY_MDM3,DeviceModel2.SONY_MDM4,DeviceModel2.SONY_MDM7,DeviceModel2.SONY_MDM71,DeviceModel2.SONY_MDM8})
public class SonyDeviceAdminLifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        // One listener instance serves both of its bus subscriptions.
        bind(SonyDeviceAdminLifecycleListener.class).in(Singleton.class);
    }
}
