/*
 * Guice module for the listed Samsung device models on LOLLIPOP and up that adds the
 * manualblacklist entry to the script command binder and swaps in the Samsung command handler.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * Registers Manual Blacklist Script Command and binds the Samsung command handler.
 *
 * @see ManualBlacklistCommand
 */
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM5,DeviceModel2.SAMSUNG_MDM55,DeviceModel2.SAMSUNG_MDM57})
@ModuleId("manual-blacklist-command")
public class SamsungManualBlacklistCommandModule extends BaseBindingsModule {
    @Override
    protected final void configure() {
        getScriptCommandBinder().addBinding("manualblacklist")
                .to(ManualBlacklistCommand.class)
                .in(Singleton.class);
        // Every injection of ManualBlacklistCommandHandler receives the single
        // SamsungManualBlacklistCommandHandler, which performs the never-block migration at
        // startup.
        bind(ManualBlacklistCommandHandler.class).to(SamsungManualBlacklistCommandHandler.class).in(Singleton.class);
    }
}
