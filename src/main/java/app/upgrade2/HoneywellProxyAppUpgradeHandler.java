/*
 * Block-list handler whose applyBlockList forwards the colon-joined list to
 * HoneywellAppUpdateProxy.updateBlockList and returns that call's result.
 */
package app.upgrade2;

import com.google.inject.Inject;

import app.honeywellproxy.HoneywellAppUpdateProxy;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

public final class HoneywellProxyAppUpgradeHandler extends BlockListAppUpgradeHandler {
    private final HoneywellAppUpdateProxy honeywellProxy;

    @Inject
    public HoneywellProxyAppUpgradeHandler(SecureSettingsManager secureSettingsManager, HoneywellAppUpdateProxy honeywellProxy) {
        super(secureSettingsManager);
        this.honeywellProxy = honeywellProxy;
    }

    @Override
    public boolean applyBlockList(String list) {
        // Any exception from the proxy is logged and turned into false, so this step never throws
        // into enable or disable.
        try{
            return honeywellProxy.updateBlockList(list);
        }catch (Exception e){
            LOGGER_HOLDER.getLogger().error("Failed to update appUpgrade block list ", e);
            return false;
        }
    }
}
