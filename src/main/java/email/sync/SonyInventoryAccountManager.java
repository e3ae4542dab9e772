/*
 * Extends the configuration-backed account manager so that getDeviceId reads the EAS device id
 * from the vendor Inventory API. Any Throwable from that call is logged as a warning, and the
 * method returns an empty string instead of throwing.
 */
package email.sync;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.Configuration;
import com.sonymobile.enterprise.Inventory;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyInventoryAccountManager extends SonyEmailAccountManager {

    private static final Logger log = LoggerFactory.getLogger(SonyInventoryAccountManager.class);

    private final Inventory inventory;

    @Inject
    public SonyInventoryAccountManager(Configuration configuration, @Admin ComponentName adminComponent,Inventory inventory) {
        super(configuration, adminComponent);
        this.inventory = inventory;
    }

    @Override
    public synchronized String getDeviceId() {
        try {
            return inventory.getEasDeviceId();
        } catch (Throwable t) {
            log.warn("Failed to call MDM api", t);
        }

        return "";
    }
}
