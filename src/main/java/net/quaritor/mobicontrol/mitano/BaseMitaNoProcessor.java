package net.quaritor.mobicontrol.mitano;

import android.content.Context;

import app.storage2.FileStoreApi;
import execution.Pipeline;
import mitano.MitaNo;
import mitano.MitaNoSettingsStore;

/**
 * Web clips where the user pins each shortcut (Android 8.0 and later): a subclass asks the
 * launcher to pin a clip's shortcut ({@link #requestPin}); taking the clips off is the
 * legacy processor's.
 */
public abstract class BaseMitaNoProcessor extends MitaNoProcessor {

    protected BaseMitaNoProcessor(Context context, Pipeline executor, MitaNoSettingsStore settingsStore,
                                  FileStoreApi fileStore) {
        super(context, settingsStore);
    }

    /** Asks the launcher to pin the clip's shortcut. */
    abstract void requestPin(MitaNo mitaNo);
}
