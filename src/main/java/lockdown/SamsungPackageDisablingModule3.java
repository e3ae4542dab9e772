/*
 * Binds the manual blacklist manager to SamsungLockdownPackageDisabling as a singleton, then calls
 * a package-private hook that binds the LockdownListener qualified with SamsungPackageDisabling.
 * Subclasses in this package override the hook to choose a different listener.
 */
package lockdown;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungPackageDisabling;
import net.quaritor.mobicontrol.lockdown.SamsungLockdownPackageDisabling;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * The {@code SamsungPackageDisablingModule3} binds the manual blacklist manager and the
 * Samsung package disabling listener.
 */
@SuppressWarnings({"PMD.ClassNamingConventions"})
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.SAMSUNG_MDM5)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown-samsung-package-disabling")
public class SamsungPackageDisablingModule3 extends AbstractModule {

    @Override
    protected void configure() {
        bind(ManualBlacklistManager.class).to(SamsungLockdownPackageDisabling.class).in(Singleton.class);
        // Runs after the blacklist binding, so an override only changes the listener.
        bindSamsungPackageDisabling();
    }

    void bindSamsungPackageDisabling() {
        // The qualifier keeps this binding apart from any unqualified LockdownListener binding,
        // such as the one in GenericLockdownModule; only injection points with the same annotation
        // receive it.
        bind(LockdownListener.class).annotatedWith(SamsungPackageDisabling.class).to(SamsungKioskPolicies.class).in(Singleton.class);
    }
}
