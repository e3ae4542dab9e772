/*
 * Binding module marked for managed modes and a minimum API level of VERSION_CODES.O that binds
 * the system-event broadcast listener as a singleton under the "manual_intent_listener" id.
 */
package app.broadcast;

import android.os.Build;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.broadcastreceiver.SystemEventBroadcastListener;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("manual_intent_listener")
public class Android26ManualBroadcastModule extends BaseBindingsModule {
    /**
     * configure only delegates here, so a subclass that overrides this method changes which
     * listener is bound.
     */
    protected void bindBroadcastListener() {
        bind(SystemEventBroadcastListener.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindBroadcastListener();
    }
}
