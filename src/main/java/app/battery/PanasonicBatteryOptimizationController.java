/*
 * BatteryOptimizationController that reads the state from PowerManager and changes it by
 * broadcasting a vendor intent that carries an add or remove action and the package name. Both
 * changes check the current state first and send nothing when it already matches. sendBroadcast
 * returns nothing, so neither method reports whether the change took effect.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanasonicBatteryOptimizationController implements BatteryOptimizationController {
    private static final String WHITELIST_INTENT_ACTION = "panasonic.intent.action.SET_DOZE_WHITELIST";
    private static final String EXTRA_TARGET_ACTION = "DOZE_TARGET_ACTION";
    private static final String EXTRA_TARGET_PACKAGE = "DOZE_TARGET_PKG";
    private static final String ACTION_ADD = "DOZE_ADD";
    private static final String ACTION_REMOVE = "DOZE_REMOVE";

    private static final Logger LOG = LoggerFactory.getLogger(PanasonicBatteryOptimizationController.class);

    private final Context context;
    private final PowerManager powerManager;

    @Inject
    public PanasonicBatteryOptimizationController(Context context) {
        this.context = context;
        // PowerManager is looked up once and reused by every isWhitelisted call.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    private void broadcastWhitelistChange(final String packageName, final boolean isAdd) {
        Intent intent = new Intent();
        intent.setAction(WHITELIST_INTENT_ACTION);
        // Including stopped packages lets a receiver in a package that has not run yet still get
        // the intent.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (isAdd) {
            intent.putExtra(EXTRA_TARGET_ACTION, ACTION_ADD);
        } else {
            intent.putExtra(EXTRA_TARGET_ACTION, ACTION_REMOVE);
        }
        intent.putExtra(EXTRA_TARGET_PACKAGE, packageName);
        context.sendBroadcast(intent);
    }

    @Override
    public void removeFromWhitelist(String packageName) {
        // For example, for a package that PowerManager reports as not ignoring optimizations, no
        // intent is sent and only a debug line is logged.
        if (isWhitelisted(packageName)) {
            broadcastWhitelistChange(packageName, false);
        } else {
            LOG.debug("{} is already in battery optimized state", packageName);
        }
    }

    @Override
    public boolean isWhitelisted(String packageName) {
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    @Override
    public void addToWhitelist(String packageName) {
        if (isWhitelisted(packageName)) {
            LOG.debug("{} is already in battery non-optimized state", packageName);
        } else {
            broadcastWhitelistChange(packageName, true);
        }
    }
}
