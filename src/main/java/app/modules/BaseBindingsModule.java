/*
 * Guice module base that stores the shared binders that installers hand it, so a subclass's
 * configure can add entries to shared maps and sets without creating binders itself. Installers
 * fill the fields through the setters during visitModule, after their own visitBinder has created
 * the binders. A getter returns null for any binder that no installer has set.
 * MainBindingsInstaller sets eight of the thirteen, AlertBindingsInstaller sets the two alert
 * ones, and ScriptCommandInstaller sets the script command one.
 */
package app.modules;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import app.alerts.AlertConditionFactory;
import app.alerts2.AlertSource;
import commands.ArgumentHandler;
import app.policycheck.PolicyChecker;
import app.script.CommandRunner;
import app.vpn.VpnPolicyKey;
import app.vpn.VpnProfileManager;
import app.vpn.config.ClientConfigReader;
import app.vpn.config.ProtocolConfigReader;

import comm.messages.MessageHandler;

import device.snapshot.SnapshotItem;

import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.mdm.MdmSettingsManager;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TopMostPartialHostObject;

/**
 * Base module that receives shared binders to contribute bindings to.
 */
public abstract class BaseBindingsModule extends AbstractModule {
    /**
     * Keyed by strings and set through package-private setters, so only app.modules code can
     * assign them.
     */
    private MapBinder<String, CommandRunner> scriptCommandBinder;
    private MapBinder<String, ArgumentHandler> applyCommandBinder;
    /**
     * Integer-keyed map of message handlers; its public setter lets code outside app.modules
     * assign it.
     */
    private MapBinder<Integer, MessageHandler<? extends CommMsg>> commMessageHandlerBinder;
    /**
     * Set binders: entries from all modules holding the same binder are collected into one
     * injected set.
     */
    private Multibinder<SnapshotItem> snapshotItemBinder;
    private Multibinder<PolicyChecker> policyCheckerBinder;
    /**
     * The two host object maps and the MDM settings map are string-keyed, and all three setters
     * are public.
     */
    private MapBinder<String, BaseInjectableHostObject> javaScriptHostObjectBinder;
    private MapBinder<String, TopMostPartialHostObject> topMostPartialHostObjectBinder;
    private MapBinder<String, MdmSettingsManager> mdmSettingsBinder;
    /**
     * The three VPN binders stay null until something calls their public setters;
     * MainBindingsInstaller, AlertBindingsInstaller and ScriptCommandInstaller do not set them.
     */
    private MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder;
    private MapBinder<String, ProtocolConfigReader> vpnProtocolSettingsReaderBinder;
    private MapBinder<VpnPolicyKey, VpnProfileManager> vpnPolicyManagerBinder;
    /**
     * Alert binders, assigned by AlertBindingsInstaller through package-private setters.
     */
    private MapBinder<Integer, AlertSource> alertItemBinder;
    private Multibinder<AlertConditionFactory> alertEventParserBinder;

    /**
     * Returns null when no AlertBindingsInstaller has visited this module.
     */
    @SuppressWarnings("WeakerAccess")
    public Multibinder<AlertConditionFactory> getAlertEventParserBinder() {
        return alertEventParserBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<Integer, AlertSource> getAlertItemBinder() {
        return alertItemBinder;
    }

    /**
     * Returns null if MainBindingsInstaller has not yet visited this module.
     */
    public MapBinder<String, ArgumentHandler> getApplyCommandBinder() {
        return applyCommandBinder;
    }

    /**
     * The value type is a wildcard MessageHandler, so entries may handle any CommMsg subtype.
     */
    @SuppressWarnings("WeakerAccess")
    public MapBinder<Integer, MessageHandler<? extends CommMsg>> getCommMessageHandlerBinder() {
        return commMessageHandlerBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, BaseInjectableHostObject> getJavaScriptHostObjectBinder() {
        return javaScriptHostObjectBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, MdmSettingsManager> getMdmSettingsBinder() {
        return mdmSettingsBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public Multibinder<PolicyChecker> getPolicyCheckerBinder() {
        return policyCheckerBinder;
    }

    /**
     * Returns null before either installer that sets it has visited.
     */
    public MapBinder<String, CommandRunner> getScriptCommandBinder() {
        return scriptCommandBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public Multibinder<SnapshotItem> getSnapshotItemBinder() {
        return snapshotItemBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, TopMostPartialHostObject> getTopMostPartialHostObjectBinder() {
        return topMostPartialHostObjectBinder;
    }

    /**
     * Returns null unless setVpnClientSettingsReaderBinder has been called.
     */
    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, ClientConfigReader> getVpnClientSettingsReaderBinder() {
        return vpnClientSettingsReaderBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<VpnPolicyKey, VpnProfileManager> getVpnPolicyManagerBinder() {
        return vpnPolicyManagerBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public MapBinder<String, ProtocolConfigReader> getVpnProtocolSettingsReaderBinder() {
        return vpnProtocolSettingsReaderBinder;
    }

    /**
     * Package-private, so only code in app.modules, such as AlertBindingsInstaller, can call it.
     */
    void setAlertEventParserBinder(Multibinder<AlertConditionFactory> alertEventParserBinder) {
        this.alertEventParserBinder = alertEventParserBinder;
    }

    void setAlertItemBinder(MapBinder<Integer, AlertSource> alertItemBinder) {
        this.alertItemBinder = alertItemBinder;
    }

    void setApplyCommandBinder(MapBinder<String, ArgumentHandler> applyCommandBinder) {
        this.applyCommandBinder = applyCommandBinder;
    }

    /**
     * Public, unlike the script and apply command setters.
     */
    public void setCommMessageHandlerBinder(MapBinder<Integer, MessageHandler<? extends CommMsg>> commMessageHandlerBinder) {
        this.commMessageHandlerBinder = commMessageHandlerBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setJavaScriptHostObjectBinder(MapBinder<String, BaseInjectableHostObject> javaScriptHostObjectBinder) {
        this.javaScriptHostObjectBinder = javaScriptHostObjectBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMdmSettingsBinder(MapBinder<String, MdmSettingsManager> mdmSettingsBinder) {
        this.mdmSettingsBinder = mdmSettingsBinder;
    }

    void setPolicyCheckerBinder(Multibinder<PolicyChecker> policyCheckerBinder) {
        this.policyCheckerBinder = policyCheckerBinder;
    }

    /**
     * Called by both MainBindingsInstaller and ScriptCommandInstaller; a later call replaces the
     * earlier binder.
     */
    void setScriptCommandBinder(MapBinder<String, CommandRunner> scriptCommandBinder) {
        this.scriptCommandBinder = scriptCommandBinder;
    }

    void setSnapshotItemBinder(Multibinder<SnapshotItem> snapshotItemBinder) {
        this.snapshotItemBinder = snapshotItemBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setTopMostPartialHostObjectBinder(MapBinder<String, TopMostPartialHostObject> topMostPartialHostObjectBinder) {
        this.topMostPartialHostObjectBinder = topMostPartialHostObjectBinder;
    }

    /**
     * Public, so code outside app.modules can supply the binder.
     */
    @SuppressWarnings("WeakerAccess")
    public void setVpnClientSettingsReaderBinder(MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder) {
        this.vpnClientSettingsReaderBinder = vpnClientSettingsReaderBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setVpnPolicyManagerBinder(MapBinder<VpnPolicyKey, VpnProfileManager> vpnPolicyManagerBinder) {
        this.vpnPolicyManagerBinder = vpnPolicyManagerBinder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setVpnProtocolSettingsReaderBinder(MapBinder<String, ProtocolConfigReader> vpnProtocolSettingsReaderBinder) {
        this.vpnProtocolSettingsReaderBinder = vpnProtocolSettingsReaderBinder;
    }
}
