/*
 * Base of the Android for Work device-admin module chain. configure() first runs
 * BaseDeviceAdminModule's bindings and then fixed administration bindings. These sit between two
 * overridable hooks: one for the admin receiver and one for the enrollment bundle handler.
 * Subclasses swap the receiver or handler by overriding a hook instead of rewriting configure().
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import provisioning.EnrollmentBundleHandler;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.afw.certified.AfwCertifiedDeviceAdminReceiver;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Device admin Module for Android (certified APIs).
 */
@RecipeGroup(value = {DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
@DetectorGroup(value = Vendor2.GOOGLE)
@ModuleId("device-admin")
public class AfwCertifiedDeviceAdminModule extends BaseDeviceAdminModule {

     protected void bindDeviceAdminReceiver() {
        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(AfwCertifiedDeviceAdminReceiver.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();

        bindDeviceAdminReceiver();

        // In these modes the admin is always reported active, while admin removal is still handled
        // by DefaultAdministrationManager.
        bind(DeviceAdministrationManager.class).to(AlwaysActiveAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(DefaultAdministrationManager.class).in(Singleton.class);
        // Unscoped, so Guice builds a new AfwAdminIntentBuilder for each injection.
        bind(AdminIntentBuilder.class).to(AfwAdminIntentBuilder.class);

        bindProvisionIntentConfigurator();
    }

    protected void bindProvisionIntentConfigurator() {
        // Default hook: binds EnrollmentBundleHandler to itself as a singleton. The API level O
        // modules override it.
        bind(EnrollmentBundleHandler.class).in(Singleton.class);
    }
}
