package net.quaritor.mobicontrol.wifi.ap;

import com.google.inject.Singleton;

import app.script.CommandProvider;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * Registers the shared hotspot pieces: the storage, the ICS security converter, the snapshot item,
 * the "wifiapenable" script command and the "WifiAp" apply command. The apply command resolves to
 * whichever WifiApProcessor is bound. That binding comes from a separate "wifi-ap-processor"
 * module.
 */
@ManagedModes
@ModuleId("wifi-ap")
public class WifiApModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // An untargeted binding: WifiApStorage is injected as its own concrete class.
        bind(WifiApStorage.class);
        bind(WifiApSecurityConverter.class).to(IcsSecurityConverter.class);
        getSnapshotItemBinder().addBinding().to(WifiApSnapshotItem.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(WifiApEnableCommand.NAME).to(WifiApEnableCommand.class).in(Singleton.class);
        // The apply command obtains the currently bound WifiApProcessor through CommandProvider,
        // so it follows whichever processor module supplied that binding.
        getApplyCommandBinder().addBinding("WifiAp").toProvider(CommandProvider.of(WifiApProcessor.class)).in(Singleton.class);
    }
}
