/*
 * Script command set_wifi_frequency_band: it parses the first argument as a band from 0 to 2 and
 * passes it to the bound FrequencyBandController, calling saveBand and then applyBand with the
 * same value. Failed validation or parsing returns FAILED without touching the controller.
 */
package wifi;

import javax.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.DeviceOperationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetWifiFrequencyBandCommand implements CommandRunner {

    public static final String COMMAND_NAME = "set_wifi_frequency_band";
    private static final Logger logger = LoggerFactory.getLogger(SetWifiFrequencyBandCommand.class);
    /**
     * Inclusive range for the band argument. parseBand returns BAND_DEFAULT only for an empty
     * array, which execute never passes, because validateArgs rejects it first.
     */
    private static final int BAND_MIN = 0;
    private static final int BAND_MAX = 2;
    private static final int BAND_DEFAULT = 0;
    private static final int BAND_STEP = 1;
    private final FrequencyBandController frequencyBandStorage;

    @Inject
    SetWifiFrequencyBandCommand(FrequencyBandController frequencyBandStorage) {
        this.frequencyBandStorage = frequencyBandStorage;
    }

    /**
     * For example, "1" gives 1, "3" or "-1" throw the range DeviceOperationException, and "x" has
     * its NumberFormatException wrapped in one. Only typeArr[0] is read.
     */
    private static int parseBand(String[] typeArr) throws DeviceOperationException {
        if (typeArr.length > 0) {
            try {
                int item = Integer.parseInt(typeArr[0]);
                if ((item < BAND_MIN) || (item > BAND_MAX)) {
                    throw new DeviceOperationException("Frequency band range should be in between 0 and 2");
                }
                return item;
            } catch (NumberFormatException e) {
                    throw new DeviceOperationException("Invalid wifi frequency band", e);
            }
        }
        return BAND_DEFAULT;
    }

    /**
     * Returns true when the arguments are invalid, that is, fewer than BAND_STEP (one) entries, so
     * callers must read true as failure.
     */
    private static boolean validateArgs(String[] strings) {
        if (strings.length < BAND_STEP) {
            logger.error("Command requires at least one parameter.");
            return true;
        }
        return false;
    }

    @Override
    public ScriptResult execute(String[] strings) throws ShebangException {
        logger.debug("Begin");
        if (validateArgs(strings)) {
            return ScriptResult.FAILED;
        }
        try {
            int band = parseBand(strings);
                // Values reaching here are always 0, 1 or 2; the same value is saved and then
                // applied.
                frequencyBandStorage.saveBand(band);
                frequencyBandStorage.applyBand(band);
            logger.debug("End");
        } catch (DeviceOperationException ex) {
            logger.error("ParseException: {}", ex.getMessage(), ex);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
