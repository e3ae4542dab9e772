package mobiscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import app.scan.ScanMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MobiScan main activity: the activity of this agent that reads staging barcodes with the
 * device's scanner (the one its manifest gives the scanner action).
 */
public class MobiscanSettings {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobiscanSettings.class);

    private final Context context;

    @Inject
    public MobiscanSettings(Context context) {
        this.context = context;
    }

    private ResolveInfo resolveMainActivity() {
        final Intent intent = new Intent(ScanMode.SCANNER.getAction())
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(context.getPackageName());
        return context.getPackageManager().resolveActivity(intent, 0);
    }

    public boolean isMainActivityDefined() {
        return resolveMainActivity() != null;
    }

    /** The MobiScan main activity's class, null when none is defined. */
    @SuppressWarnings("unchecked")
    public Class<? extends Activity> getMainActivityClass() {
        final ResolveInfo info = resolveMainActivity();
        if (info == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        } catch (ClassNotFoundException e) {
            LOGGER.error("MobiScan main activity {} not found", info.activityInfo.name, e);
            return null;
        }
    }
}
