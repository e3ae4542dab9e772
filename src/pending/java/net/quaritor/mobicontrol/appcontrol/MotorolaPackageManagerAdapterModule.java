package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.v0_2;
import net.quaritor.mobicontrol.configuration.v_2;
import net.quaritor.mobicontrol.module.g0_2;
import net.quaritor.mobicontrol.module.n;
import net.quaritor.mobicontrol.module.q_2;
import net.quaritor.mobicontrol.module.r_2;
import net.quaritor.mobicontrol.module.y_2;

/**
 * Module for binding PackageManagerAdapter to MotoAppInstallationService when the device is API Level 16 or newer.
 */
@g0_2
@n({v_2.MOTOROLA_MX10, v_2.MOTOROLA_MX11, v_2.MOTOROLA_MX12, v_2.MOTOROLA_MX134, v_2.MOTOROLA_MX321})
@q_2(min = Build.VERSION_CODES.JELLY_BEAN)
@r_2(v0_2.MOTOROLA)
@y_2("package-manager-adapter")
public class MotorolaPackageManagerAdapterModule extends AbstractModule {

    // On these devices every PackageManagerAdapter injection gets MotoAppInstallationService in
    // singleton scope, so install and uninstall calls share one instance.
    @Override
    protected void configure() {
        bind(PackageManagerAdapter.class).to(MotoAppInstallationService.class).in(Singleton.class);
    }

}
