package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.configuration.v0_2;
import net.quaritor.mobicontrol.configuration.v_2;
import net.quaritor.mobicontrol.module.g0_2;
import net.quaritor.mobicontrol.module.n;
import net.quaritor.mobicontrol.module.q_2;
import net.quaritor.mobicontrol.module.r_2;
import net.quaritor.mobicontrol.module.y_2;

/**
 * Module for providing Application control specific implementations for Motorola devices with Lollipop.
 */
@g0_2
@n({v_2.MOTOROLA_MX134, v_2.MOTOROLA_MX321})
@q_2(min = Build.VERSION_CODES.LOLLIPOP)
@r_2(v0_2.MOTOROLA)
@y_2("app-control")
public class Motorola50ApplicationControlModule extends MotorolaApplicationControlModule {
    // Overrides only the control manager hook. Binding ApplicationControlManager a second time in
    // configure would be a duplicate Guice binding and would fail when the injector is created.
    @Override
    protected void configureApplicationControlManager() {
        bind(ApplicationControlManager.class).to(Plus50ApplicationControlManager.class).in(Singleton.class);
    }
}
