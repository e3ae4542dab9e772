package app.modules;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import commands.ArgumentHandler;
import app.script.CommandRunner;
import app.vpn.VpnProfileManager;
import app.vpn.config.ClientConfigReader;
import app.vpn.config.ProtocolConfigReader;

import net.quaritor.comm.CommMsg;

/**
 * Base module that receives shared binders to contribute bindings to.
 */
public abstract class BaseBindingsModule extends AbstractModule {
    /**
     * Each binder stays null until an installer's visitModule assigns it. Reading one before that
     * yields null.
     */
    private MapBinder<String, CommandRunner> scriptCommandBinder;
    private MapBinder<String, ArgumentHandler> applyCommandBinder;
    private MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder;
    private MapBinder<String, ProtocolConfigReader> vpnProtocolSettingsReaderBinder;

    public MapBinder<String, ArgumentHandler> getApplyCommandBinder() {
        return applyCommandBinder;
    }

    public MapBinder<String, CommandRunner> getScriptCommandBinder() {
        return scriptCommandBinder;
    }

    /**
     * The VPN binder getters return null until their public setters have been called.
     */
    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, ClientConfigReader> getVpnClientSettingsReaderBinder() {
        return vpnClientSettingsReaderBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, ProtocolConfigReader> getVpnProtocolSettingsReaderBinder() {
        return vpnProtocolSettingsReaderBinder;
    }

    void setApplyCommandBinder(MapBinder<String, ArgumentHandler> applyCommandBinder) {
        this.applyCommandBinder = applyCommandBinder;
    }

    /**
     * Both MainBindingsInstaller and ScriptCommandInstaller call this. Their binders share key,
     * value and annotation, so either one adds to the same map.
     */
    void setScriptCommandBinder(MapBinder<String, CommandRunner> scriptCommandBinder) {
        this.scriptCommandBinder = scriptCommandBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setVpnClientSettingsReaderBinder(MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder) {
        this.vpnClientSettingsReaderBinder = vpnClientSettingsReaderBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setVpnProtocolSettingsReaderBinder(MapBinder<String, ProtocolConfigReader> vpnProtocolSettingsReaderBinder) {
        this.vpnProtocolSettingsReaderBinder = vpnProtocolSettingsReaderBinder;
    }
}
