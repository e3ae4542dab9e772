/*
 * Reads the activities declared by the package named in the only argument and writes each one to
 * the debug log as package/activity. Nothing is sent to the server, and no list is returned to the
 * caller. The command returns OK whenever the package exists, even if it declares no activities.
 * It returns FAILED for an unknown package or any argument count other than one.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command reads all activites of a given application
 */
public class ReadActivitiesCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReadActivitiesCommand.class);

    public static final String NAME = "read_activities";

    /**
     * Exactly this many arguments are required; both fewer and more are rejected.
     */
    private static final int NUM_OF_PARAM = 1;

    private final Context context;

    @Inject
    public ReadActivitiesCommand(final Context context) {
        this.context = context;
    }

    /**
     * Get list of activities from the given package
     */
    private List<String> getActivities(final String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        List<String> result = new ArrayList<String>();
        // GET_ACTIVITIES is needed to fill the activities array, and an unknown package makes this
        // call throw NameNotFoundException.
        ActivityInfo[] activities = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;

        // packages without activities report null here
        if (activities == null) {
            return result;
        }

        for (ActivityInfo activityInfo : activities) {
            // Entries missing a package or class name are skipped instead of producing partial
            // text.
            if ((activityInfo.packageName != null) && (activityInfo.name != null)) {
                // Every occurrence of the package text in the class name is removed, so com.acme
                // with class com.acme.Main gives com.acme/.Main.
                String activity = activityInfo.packageName + '/' + activityInfo.name.replace(activityInfo.packageName, "");
                result.add(activity);
            }
        }

        return result;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        ScriptResult result = ScriptResult.FAILED;

        // The log says "Not enough parameters" even when there are too many, because the check is
        // for inequality.
        if (arguments.length != NUM_OF_PARAM) {
            LOGGER.error("Not enough parameters for {}: {}", NAME, Arrays.toString(arguments));
            return result;
        }

        try {
            for (String activity : getActivities(arguments[0])) {
                LOGGER.debug(" Activities of [{}]: [{}]", arguments[0], activity);
            }
            result = ScriptResult.OK;
        } catch (PackageManager.NameNotFoundException exception) {
            // The package name is logged together with the exception, and the result stays FAILED.
            LOGGER.error("[{}] does not exist", arguments[0], exception);
        }

        return result;
    }
}
