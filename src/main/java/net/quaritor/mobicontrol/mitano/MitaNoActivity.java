package net.quaritor.mobicontrol.mitano;

import com.google.inject.Inject;

import java.util.List;

import app.dialog2.PendingActionFragment;
import mitano.MitaNo;
import mitano.MitaNoActionHandler;
import mitano.MitaNoSettingsStore;
import mitano.MitaNoShortcutManager;

/**
 * The pending action that places the web clips (WEB_CLIP_CREATE): asks the launcher to pin the
 * shortcut of each listed clip that has none pinned (the user confirms each), then the action is
 * done.
 */
public class MitaNoActivity extends PendingActionFragment {

    @Inject
    private MitaNoSettingsStore settingsStore;

    @Inject
    private MitaNoShortcutManager shortcutManager;

    @Inject
    private MitaNoActionHandler actionHandler;

    @Override
    protected void executePendingAction() {
        List<String> pinned = shortcutManager.getPinnedShortcutIds();
        for (MitaNo clip : settingsStore.loadMitaNoList()) {
            if (!pinned.contains(MitaNoProcessor.shortcutId(clip))) {
                shortcutManager.requestPinShortcut(clip, null);
            }
        }
        actionHandler.cancelCreate();
    }
}
