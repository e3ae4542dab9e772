/*
 * Sets how many consecutive location points the geofence settings require, taken from the script's
 * first argument as an integer. Only a successful parse of a value above zero is stored and
 * returns OK; every other outcome is logged and returns FAILED.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import geofence.GeofenceSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequireMultipleGeofencePointsCommand implements CommandRunner {

    public static final String COMMAND_NAME = "require_multiple_geofence_points";
    private static final int MIN_POINTS = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(RequireMultipleGeofencePointsCommand.class);
    private final GeofenceSettings geofenceManager;

    @Inject
    RequireMultipleGeofencePointsCommand(final GeofenceSettings geofenceManager) {
        this.geofenceManager = geofenceManager;
    }

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        if (arguments.length < MIN_POINTS) {
            LOGGER.error("should contain at least one item");
            return ScriptResult.FAILED;
        }

        // Starts as FAILED, so the non-positive branch and the parse failure both keep it without
        // setting it again.
        ScriptResult result = ScriptResult.FAILED;
        String numberOfConsecutivePointsStr = arguments[0];
        try {
            // For example, "3" stores 3 and "0" or "-2" reach the else branch, while "abc", "3.5",
            // " 3" or "3000000000", which is above the int range, throw NumberFormatException.
            Integer numberOfConsecutivePoints = Integer.valueOf(numberOfConsecutivePointsStr);
            if (numberOfConsecutivePoints > 0) {
                geofenceManager.setConsecutivePoints(numberOfConsecutivePoints);
                result = ScriptResult.OK;
            } else {
                LOGGER.error( "argument should be a positive integer");
            }
        } catch(NumberFormatException e) {
            LOGGER.error("NumberFormatException for argument {}. Please enter number of points as a positive integer", numberOfConsecutivePointsStr);
        }

        return result;
    }
}
