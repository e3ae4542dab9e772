/*
 * Block-list handler that writes the list through the static HoneywellService API. It uses the
 * injected Context only to check that the service can be obtained first.
 */
package app.upgrade2;

import android.content.Context;

import com.google.inject.Inject;

import app.honeywell.HoneywellService;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

public final class SettingsAppUpgradeHandler extends BlockListAppUpgradeHandler {
    private final Context context;

    @Inject
    public SettingsAppUpgradeHandler(SecureSettingsManager secureSettingsManager, Context context){
        super(secureSettingsManager);
        this.context = context;
    }

    @Override
    public boolean applyBlockList(String list) {
        try{
            // A null service gives false before setAppBlockList is tried. An exception from either
            // call is logged and also gives false.
            if (HoneywellService.getService(context) == null){
                LOGGER_HOLDER.getLogger().debug("sService is null cause setAppBlockList failed!!!");
                return false;
            }

            return HoneywellService.setAppBlockList(list);
        }catch (Exception e){
            LOGGER_HOLDER.getLogger().error("Failed to update appUpgrade block list ", e);
            return false;
        }
    }
}
