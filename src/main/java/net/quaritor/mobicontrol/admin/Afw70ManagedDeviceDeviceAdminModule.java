/*
 * Device-admin module for Google managed devices from API level N. It keeps the whole Afw60 chain,
 * replaces the admin receiver with Afw70ManagedDeviceDeviceAdminReceiver, and adds singleton
 * bindings for security log collection and bug reports.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.os.Build;

import app.logging.SecurityLogCollector;
import app.logging.SecurityLogReceiver;

import com.google.inject.Singleton;

import bugreport.BugReportManager;
import bugreport.BugReportMessageReceiver;

import net.quaritor.mobicontrol.afw.certified.Afw70ManagedDeviceDeviceAdminReceiver;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Device admin module for Android managed devices.
 */
@RecipeGroup(value = DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(value = Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("device-admin")
public class Afw70ManagedDeviceDeviceAdminModule extends Afw60CertifiedDeviceAdminModule {

    @Override
    protected void bindDeviceAdminReceiver() {
        // AfwCertifiedDeviceAdminModule.configure() calls this hook through super.configure(), so
        // this receiver binding is made instead of the ones defined higher up the chain.
        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(Afw70ManagedDeviceDeviceAdminReceiver.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Must run first, because it creates every inherited admin binding, including the receiver
        // chosen above. The four classes below are then bound to themselves as singletons.
        super.configure();

        bind(SecurityLogCollector.class).in(Singleton.class);
        bind(SecurityLogReceiver.class).in(Singleton.class);
        bind(BugReportManager.class).in(Singleton.class);
        bind(BugReportMessageReceiver.class).in(Singleton.class);
    }
}
