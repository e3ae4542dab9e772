package net.quaritor.mobicontrol.mitano;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mitano.MitaNo;
import mitano.MitaNoActionHandler;
import mitano.MitaNoSettingsStore;
import mitano.MitaNoShortcutManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web clips from Android 8.0: the agent may not put a shortcut on the home screen by itself, the
 * user confirms each pin. A clip no longer listed has its shortcut disabled; a listed clip whose
 * shortcut is pinned but disabled is enabled again; while a listed clip has no pinned shortcut, a
 * pending action (MitaNoActivity) asks the user to pin it.
 */
public class Generic80MitaNoProcessor extends MitaNoProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(Generic80MitaNoProcessor.class);

    private final MitaNoShortcutManager shortcutManager;
    private final MitaNoActionHandler actionHandler;

    @Inject
    public Generic80MitaNoProcessor(Context context, MitaNoSettingsStore settingsStore,
                                    MitaNoShortcutManager shortcutManager, MitaNoActionHandler actionHandler) {
        super(context, settingsStore);
        this.shortcutManager = shortcutManager;
        this.actionHandler = actionHandler;
    }

    @Override
    protected void addClip(MitaNo clip) {
        // pinned through the pending action, see applied
    }

    @Override
    protected void removeClip(MitaNo clip) {
        shortcutManager.disableShortcuts(Collections.singletonList(shortcutId(clip)));
    }

    @Override
    protected void applied(List<MitaNo> listed) {
        List<String> pinned = shortcutManager.getPinnedShortcutIds();
        List<String> disabled = shortcutManager.getDisabledShortcutIds();
        List<String> enable = new ArrayList<>();
        boolean unpinned = false;
        for (MitaNo clip : listed) {
            String id = shortcutId(clip);
            if (!pinned.contains(id)) {
                unpinned = true;
            } else if (disabled.contains(id)) {
                enable.add(id);
            }
        }
        if (!enable.isEmpty()) {
            shortcutManager.enableShortcuts(enable);
        }
        actionHandler.cancelCreate();
        if (unpinned) {
            if (shortcutManager.isPinShortcutSupported()) {
                actionHandler.scheduleCreate();
            } else {
                LOG.error("The launcher does not pin shortcuts: web clips are not placed");
            }
        }
    }

    @Override
    public void rollback() {
        super.rollback();
        actionHandler.cancelCreate();
    }
}
