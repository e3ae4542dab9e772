/*
 * Starts an app either by package name or by an explicit activity component. With one argument,
 * that argument is a package name and the package's default launch activity is started. With two
 * or more, the first names the mode, case-insensitively, and the second is the target; any further
 * arguments are ignored. Starts go through ApplicationStartManager with the injected Context.
 */
package commands;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.StringUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Locale;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartAppCommand implements CommandRunner {
    public static final String COMMAND_NAME = "start";
    private static final int MIN_ARGS = 1;
    private static final Logger LOG = LoggerFactory.getLogger(StartAppCommand.class);

    private final Context context;
    private final ApplicationStartManager appStartManager;

    @Inject
    StartAppCommand(Context context, ApplicationStartManager appStartManager) {
        this.context = context;
        this.appStartManager = appStartManager;
    }

    /**
     * For one argument the target is arguments[0]; otherwise it is arguments[1]. For example,
     * {"activity", "com.x/.Main"} gives "com.x/.Main".
     */
    private static String targetArgument(String[] arguments) {
        if (arguments.length < 2) {
            return arguments[0];
        } else {
            return arguments[1];
        }

    }

    private static Optional<StartMode> parseMode(String[] arguments) {
        if (arguments.length < 2) {
            return Optional.of(StartMode.PACKAGE);
        } else {
            // The English locale keeps uppercasing locale-independent, so "activity" always
            // becomes "ACTIVITY". Unknown names such as "foo" give an absent Optional.
            return StartMode.forName(arguments[0].toUpperCase(Locale.ENGLISH));
        }
    }

    private void startActivity(String activity) {
        // Expects the flattened "package/class" form that ComponentName.unflattenFromString
        // parses, for example "com.x/.Main".
        ComponentName componentName = ComponentName.unflattenFromString(activity);

        Intent intent = new Intent();
        intent.setComponent(componentName);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        LOG.debug("Starting activity [{}]", activity);
        appStartManager.startApplication(context, intent);
    }

    private boolean startDefaultActivity(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package has no launch activity or is not installed. In that case
        // the start fails.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        if (intent == null) {
            LOG.debug("Package [{}] does not have default activity. Start failed", packageName);
            return false;
        }

        LOG.debug("Starting default activity of [{}]", packageName);
        appStartManager.startApplication(context, intent);
        return true;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < MIN_ARGS) {
            LOG.warn("- not enough arguments!");
            return ScriptResult.FAILED;
        }

        Optional<StartMode> optStart = parseMode(arguments);
        if (!optStart.isPresent()) {
            LOG.warn("- unsupported mode - {}!", Arrays.toString(arguments));
            return ScriptResult.FAILED;
        }

        String target = targetArgument(arguments);
        if (StringUtils.isEmpty(target)) {
            LOG.warn("- package name argument is empty! {}", Arrays.toString(arguments));
            return ScriptResult.FAILED;
        }

        switch (optStart.get()) {
            case PACKAGE:
                // Package mode can fail, because no launch intent may exist. Activity mode reports
                // OK once the start request has been handed on.
                return startDefaultActivity(target) ? ScriptResult.OK : ScriptResult.FAILED;
            case ACTIVITY:
                startActivity(target);
                return ScriptResult.OK;
            default:
                LOG.warn("- unsupported mode {}", optStart);
                return ScriptResult.FAILED;
        }

    }


}
