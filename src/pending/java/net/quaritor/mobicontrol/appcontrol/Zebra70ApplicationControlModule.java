package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.configuration.v0_2;
import net.quaritor.mobicontrol.configuration.v_2;
import net.quaritor.mobicontrol.module.n;
import net.quaritor.mobicontrol.module.q_2;
import net.quaritor.mobicontrol.module.r_2;
import net.quaritor.mobicontrol.module.y_2;

/**
 * Extends the Lollipop module, so it keeps Plus50ApplicationControlManager and changes only the
 * installation manager.
 */
@n(v_2.ZEBRA_MX321)
@q_2(min = Build.VERSION_CODES.N)
@r_2(v0_2.ZEBRA)
@y_2("app-control")
public class Zebra70ApplicationControlModule extends Zebra50ApplicationControlModule {
    /**
     * This override replaces the whole hook, so the uninstallation binding must be repeated here.
     * Dropping it would leave ApplicationUninstallationManager unbound.
     */
    @Override
    protected void configureApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(ZebraNougatApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(ZebraApplicationUninstallationManager.class).in(Singleton.class);
    }
}
