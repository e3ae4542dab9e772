/*
 * Keeps a frequency band as a string in WifiFrequencyStorage and, on the subscribed agent-wipe
 * message, clears that storage and resets the band through saveBand(0).
 */
package wifi;

import android.text.TextUtils;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

@Subscriber
public abstract class AbstractWifiWipeHandler implements FrequencyBandController {
    private final WifiFrequencyStorage storage;

    @Inject
    public AbstractWifiWipeHandler(WifiFrequencyStorage storage) {
        this.storage = storage;
    }

    private void resetNetworks() {
        saveBand(0);
    }

    @Override
    public void applyBand(int band) {
        // The int is stored in its decimal text form, so a band of 2 is stored as "2".
        storage.setBand(String.valueOf(band));
    }

    /**
     * On agent wipe, clears the stored frequency band and resets the band to 0.
     */
    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    )
    public void wipeWifiProfiles() {
        // A null or empty stored band skips the clear and reset, so a wipe with nothing stored
        // does nothing.
        if (!TextUtils.isEmpty(storage.getBand())) {
            storage.clear();
            resetNetworks();
        }
    }
}
