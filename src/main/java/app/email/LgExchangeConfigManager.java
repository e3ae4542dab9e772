/*
 * Forwards Exchange account configuration to the LG MDM manager: add and modify take a full
 * config, while delete takes only the account name.
 */
package app.email;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;

import net.quaritor.mobicontrol.admin.Admin;

public class LgExchangeConfigManager {
    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgExchangeConfigManager(LGMDMManager lgManager, @Admin ComponentName adminComponent) {
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    public void addExchangeConfig(LGMDMEXCHANGEConfig config) {
        lgManager.addExchangeConfig(config);
    }

    public void deleteExchangeConfig(String accountName) {
        lgManager.deleteExchangeConfig(accountName);
    }

    /**
     * This is the only call that uses the injected admin component, which is passed with the user
     * id to get the ActiveSync id.
     */
    public String getActiveSyncId(int currentUserId) {
        return lgManager.getActiveSyncID(adminComponent, currentUserId);
    }

    public void modifyExchangeConfig(LGMDMEXCHANGEConfig config) {
        lgManager.modifyExchangeConfig(config);
    }
}
