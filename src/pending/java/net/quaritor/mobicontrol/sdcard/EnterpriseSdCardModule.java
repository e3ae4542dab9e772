package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.g0_2;
import net.quaritor.mobicontrol.module.t_2;
import net.quaritor.mobicontrol.module.y_2;

@g0_2
@y_2("sd-card")
public class EnterpriseSdCardModule extends t_2 {

    @Override
    public void configure() {
        // One shared EnterpriseSdCardManager serves every SdCardManager injection point.
        bind(SdCardManager.class).to(EnterpriseSdCardManager.class).in(Singleton.class);
    }
}
