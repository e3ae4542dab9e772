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
 * Module for providing Application control specific implementations for Zebra devices with Lollipop
 */
@n(v_2.ZEBRA_MX321)
@q_2(min = Build.VERSION_CODES.LOLLIPOP)
@r_2(v0_2.ZEBRA)
@y_2("app-control")
public class Zebra50ApplicationControlModule extends ZebraApplicationControlModule {

    /**
     * Only the control manager differs from ZebraApplicationControlModule:
     * Plus50ApplicationControlManager replaces PlusApplicationControlManager. All other bindings
     * are inherited.
     */
    @Override
    protected void configureApplicationControlManager() {
        bind(ApplicationControlManager.class).to(Plus50ApplicationControlManager.class).in(Singleton.class);
    }
}
