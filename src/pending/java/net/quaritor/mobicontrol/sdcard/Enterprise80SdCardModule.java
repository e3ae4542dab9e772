package net.quaritor.mobicontrol.sdcard;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.g0_2;
import net.quaritor.mobicontrol.module.q_2;
import net.quaritor.mobicontrol.module.t_2;
import net.quaritor.mobicontrol.module.y_2;

@g0_2
@q_2(min = Build.VERSION_CODES.O)
@y_2("sd-card")
public class Enterprise80SdCardModule extends t_2 {

    @Override
    public void configure() {
        // One shared Enterprise80SdCardManager serves every SdCardManager injection point.
        bind(SdCardManager.class).to(Enterprise80SdCardManager.class).in(Singleton.class);
    }
}
