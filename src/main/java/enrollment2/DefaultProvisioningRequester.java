/*
 * Turns a provisioning request, given either as a whole configuration or as a single enrollment
 * id, into a string bundle. It enqueues a profile-owner provisioning message on the bus, unless
 * stored preferences already record the completed stage.
 */
package enrollment2;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.util2.KeyValueStore;

import java.util.Map;

public class DefaultProvisioningRequester implements ProvisioningRequester {

    private final AfwPreferences afwPreferences;
    private final MessageBus messageBus;

    @Inject
    public DefaultProvisioningRequester(AfwPreferences afwPreferences, MessageBus messageBus) {
        this.afwPreferences = afwPreferences;
        this.messageBus = messageBus;
    }

    @Override
    public boolean requestProvisioningWithConfig(final KeyValueStore config) {
        MessageBundle bundle = new MessageBundle();
        // Every value is stored in its toString() form, so typed values reach the receiver as
        // strings; a null value throws here.
        for (Map.Entry<String, Object> entry : config.getMap().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue().toString());
        }

        return sendProvisioningRequest(bundle);
    }

    @Override
    public boolean requestProvisioningForEnrollment(String enrollmentId) {
        MessageBundle bundle = new MessageBundle();
        bundle.putString("enrollmentId", enrollmentId);
        return sendProvisioningRequest(bundle);
    }

    private boolean sendProvisioningRequest(MessageBundle bundle) {
        // Compares the stored stage number with the completed stage. Every other stage enqueues
        // the request and returns true. Once ProvisioningActivityHandler records completion, later
        // calls send nothing and return false.
        if (afwPreferences.getStage() != ProvisionStage.COMPLETED_PROVISION.getStage()) {
            messageBus.enqueue(Message2.createWithBundle("net.quaritor.mobicontrol.REQUEST_PROFILE_OWNER_PROVISIONING", bundle));
            return true;
        }
        // profile owner provisioning already completed. nothing to do here
        return false;
    }
}
