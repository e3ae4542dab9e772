/*
 * Limits Wi-Fi channels on Panasonic Toughpad devices by broadcasting channel-mask intents, each
 * carrying a band value and a mask. saveBand picks the masks from the requested band and always
 * sends two broadcasts. The WifiFrequencyStorage is handed to the AbstractWifiWipeHandler base
 * class rather than kept here.
 */
package wifi;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanasonicChannelMaskController extends AbstractWifiWipeHandler {

    public static final String ACTION_CHANNEL_MASK_CONFIG = "com.panasonic.toughpad.android.wifi.api.ACTION_WIFI_CHANNEL_MASK_CONFIG";
    private static final String EXTRA_BAND_VALUE = "com.panasonic.toughpad.android.wifi.api.EXTRA_WIFI_CHANNEL_MASK_BAND_VALUE";
    private static final String EXTRA_CHANNEL_MASK = "com.panasonic.toughpad.android.wifi.api.EXTRA_WIFI_CHANNEL_MASK_VALUE";
    /**
     * Band values sent in EXTRA_BAND_VALUE; saveBand also compares its argument against them, so
     * inputs 0 and 1 take the first two branches.
     */
    private static final int BAND_A = 0;
    private static final int BAND_B = 1;
    private static final int MASK_NONE = 0;
    private static final int MASK_ZERO = 0;
    /**
     * Each mask is a run of low set bits: 16383 is 2^14−1 and 33554431 is 2^25−1.
     */
    private static final int MASK_BAND_A = 16383;
    private static final int MASK_BAND_B = 33554431;
    private static final Logger logger = LoggerFactory.getLogger(PanasonicChannelMaskController.class);
    private final Context context;

    @Inject
    public PanasonicChannelMaskController(Context context, WifiFrequencyStorage wifiFrequencyStorage){
       super(wifiFrequencyStorage);
        this.context = context;
    }

    /**
     * Band 0 zeroes both masks; band 1 zeroes band B, then sets band A to MASK_BAND_A; any other
     * value, for example 2, zeroes band A, then sets band B to MASK_BAND_B. Nothing is stored
     * here, and no reply to the broadcasts is awaited.
     */
    @Override
    public void saveBand(int band) {
                if (band == BAND_A) {
                    sendChannelMask(BAND_B, MASK_ZERO);
                    sendChannelMask(BAND_A, MASK_ZERO);
                } else if (band == BAND_B) {
                    sendChannelMask(BAND_B, MASK_ZERO);
                    sendChannelMask(BAND_A, MASK_BAND_A);
                } else {
                    sendChannelMask(BAND_A, MASK_ZERO);
                    sendChannelMask(BAND_B, MASK_BAND_B);
                }
        logger.debug("Sent band {} ", band);
    }

    /**
     * Broadcast with no target package or permission; the channel parameter carries the mask
     * value.
     */
    void sendChannelMask(int bandval, int channel) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHANNEL_MASK_CONFIG);
        intent.putExtra(EXTRA_BAND_VALUE, bandval);
        intent.putExtra(EXTRA_CHANNEL_MASK, channel);
        context.sendBroadcast(intent);
        logger.debug("Selected band {} and channel {} ", bandval, channel);
    }

}
