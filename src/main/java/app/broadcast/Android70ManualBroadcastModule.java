/*
 * Binds the Android 7.0 manual broadcast listener as a singleton, under the same
 * "manual_intent_listener" id as the API 26 module but marked with the lower minimum
 * VERSION_CODES.N.
 */
package app.broadcast;

import android.os.Build;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.broadcastreceiver.Android70ManualBroadcastListener;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("manual_intent_listener")
public class Android70ManualBroadcastModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(Android70ManualBroadcastListener.class).in(Singleton.class);
    }
}
