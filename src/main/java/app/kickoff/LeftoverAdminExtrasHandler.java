/*
 * At post-startup, takes admin extras still held in AdminBundleStorage, passes them to the
 * provisioning complete handler and then clears the storage. Nothing happens when storage holds
 * nothing, an empty string, or data that fails to deserialize.
 */
package app.kickoff;

import android.os.PersistableBundle;

import afw.provisioning.ProvisioningCompleteHandler2;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.common.base.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class LeftoverAdminExtrasHandler {
    private final AdminBundleStorage storage;
    private final ProvisioningCompleteHandler2 handler;

    private static final Logger log = LoggerFactory.getLogger(LeftoverAdminExtrasHandler.class);

    @Inject
    public LeftoverAdminExtrasHandler(AdminBundleStorage storage, ProvisioningCompleteHandler2 handler) {
        this.storage = storage;
        this.handler = handler;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    void handleLeftoverAdminExtras() {
        Optional<PersistableBundle> adminExtras = storage.load();
        if (adminExtras.isPresent()) {
            log.debug("Setup wizard provisioning completed but admin extras remain. Handling them now");
            handler.onProvisioningComplete(adminExtras.or(new PersistableBundle()));
            // Storage is cleared only after the handler returns. If the handler throws, the extras
            // stay stored for the next post-startup.
            storage.clear();
        }
    }
}
