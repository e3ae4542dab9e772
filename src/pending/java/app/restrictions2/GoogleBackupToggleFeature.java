/*
 * Runs the DisableGoogleBackup preference through PreferenceFeature, with a ToggleableFeature
 * doing the actual switching. The base class reads through isPreferenceActive and writes through
 * applyPreferenceState. Each write is logged at info level, recorded in LogRegistry and then
 * mapped to disable or enable. The toast text comes from a string resource.
 */
package app.restrictions2;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import app.featurecontrol.ToggleableFeature;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.resources5.ResourceIds;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.PreferenceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;

/*  Google backup feature.  */
public class GoogleBackupToggleFeature extends PreferenceFeature {
    private static final Logger logger = LoggerFactory.getLogger(GoogleBackupToggleFeature.class);

    private final ToggleableFeature backupManager;

    @Inject
    public GoogleBackupToggleFeature(ToggleableFeature backupManager,
                                     Context context,
                                     SettingsStorage settingsStorage,
                                     TimedValueCache toaster,
                                     SettingsObserverRegistry observerRegistry) {
        super(context, settingsStorage, "DisableGoogleBackup", toaster, true, observerRegistry);
        this.backupManager = backupManager;
    }

    private void applyBackup(boolean disableGoogleBackup) {
        LogRegistry.register(new LogEntry("DisableGoogleBackup", disableGoogleBackup));

        // The parameter acts as a disable flag: true calls disable and false calls enable, so
        // applyPreferenceState(true) turns backup off.
        if (disableGoogleBackup) {
            backupManager.disable();
        } else {
            backupManager.enable();
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(ResourceIds.googleBackupToast);
    }

    @Override
    protected boolean isPreferenceActive(Context context) {
        // Returns whatever the toggle reports as enabled; no value is cached in this class.
        return backupManager.isEnabled();
    }

    @Override
    protected void applyPreferenceState(Context context, boolean enabled) {
        logger.info("- enabled={}", enabled);

        applyBackup(enabled);
    }
}
