/*
 * Keeps NFC switched on and locked through the NFC policy. The feature counts as on when NFC is
 * started and state changes are not allowed. Setting does nothing if the device already matches;
 * otherwise it starts NFC when enabling and then sets whether state changes are allowed, and it
 * throws if either step fails.
 */
package galberia.feature;

import com.google.inject.Inject;
import com.samsung.android.knox.nfc.NfcPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistNfcFeature extends SettingsBooleanFeature {

    private static final Logger logger = LoggerFactory.getLogger(PersistNfcFeature.class);
    private final NfcPolicy nfcPolicy;

    @Inject
    public PersistNfcFeature(NfcPolicy nfcPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("PersistNfc"));
        this.nfcPolicy = nfcPolicy;
    }

    @Override
    public void setFeatureState(boolean state) throws FeatureControlException {
        // A failed read throws here before any change is made.
        if (state == currentFeatureState()) {
            logger.info("{} already applied.", "PersistNfc");
            return;
        }


        String errMsg = String.format("Failed to set %s [%s]", "PersistNfc", state);
        boolean startSuccess = false;
        boolean allowSuccess = false;


        try {
            // For state true, this unlocks changes and starts NFC, and the next line locks them
            // again. For false, starting is skipped and counts as success, and the next line
            // unlocks changes.
            startSuccess = !state || nfcPolicy.allowNFCStateChange(true) && nfcPolicy.startNFC(true);
            allowSuccess = nfcPolicy.allowNFCStateChange(!state);
        } catch (SecurityException ex) {
            logger.warn("Feature {} is not available", "PersistNfc", ex);
        } catch (Exception ex) {
            logger.warn("Feature {} is not supported", "PersistNfc", ex);
        }

        // A caught exception leaves one or both flags false, so it also ends in this throw.
        if (!startSuccess | !allowSuccess) {
            throw new FeatureControlException(errMsg);
        }

        logger.info("Set {} [{}] successfully", "PersistNfc", state);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        Boolean state = null;

        try {
            // Started and not changeable reads as true; either condition alone reads as false.
            state = nfcPolicy.isNFCStarted() && !nfcPolicy.isNFCStateChangeAllowed();
        } catch (Exception ex) {
            logger.warn("Feature {} is not supported", "PersistNfc");
            throw new FeatureControlException(ex);
        }

        return state;
    }

}
