/*
 * Limited by @ManagedModes and registered under the id manual-blacklist; only the broadcast
 * receiver adapter hook of BaseManualBlacklistModule is overridden here.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import net.quaritor.mobicontrol.ui.AndroidBroadcastReceiverAdapter;
import net.quaritor.mobicontrol.ui.BroadcastReceiverAdapter;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Manual blacklist module which binds {@link BroadcastReceiverAdapter} to {@link AndroidBroadcastReceiverAdapter}.
 */
@ManagedModes
@ModuleId("manual-blacklist")
public class PollingTimerManualBlacklistModule extends BaseManualBlacklistModule {
    @Override
    public void bindBroadcastReceiverAdapter() {
        bind(BroadcastReceiverAdapter.class).to(AndroidBroadcastReceiverAdapter.class);
    }
}
