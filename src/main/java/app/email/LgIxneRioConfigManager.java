/*
 * Forwards IXNERIO POP/IMAP configuration to the LG MDM manager: adding and modifying take a
 * config, and deleting takes the account name.
 */
package app.email;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import net.quaritor.mobicontrol.admin.Admin;

public class LgIxneRioConfigManager {
    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgIxneRioConfigManager(LGMDMManager lgManager, @Admin ComponentName adminComponent) {
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Adding first allows IXNERIO email for the admin component, so the config is added with that
     * permission in place; modify and delete leave the permission unchanged.
     */
    public void addIxneRioConfig(LGMDMPOPIMAPConfig config) {
        lgManager.setAllowIXNERIOEmail(adminComponent, true);
        lgManager.addIXNERIOConfig(config);
    }

    public void deleteIxneRioConfig(String accountName) {
        lgManager.deleteIXNERIOConfig(accountName);
    }

    public void modifyIxneRioConfig(LGMDMPOPIMAPConfig config) {
        lgManager.modifyIXNERIOConfig(config);
    }
}
