package net.quaritor.mobicontrol.mitano;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.feature.Feature;
import app.feature.FeatureException;
import mitano.MitaNo;
import mitano.MitaNoSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "Webclips" feature: the web clips of the Webclips section become home screen shortcuts.
 * Each apply compares the section's clips with the clips put on the home screen before (the
 * state section): a clip no longer listed is taken off, a new one is put on, and the listed set
 * becomes the state. Up to Android 7.1 the launcher's install and uninstall shortcut broadcasts
 * do it.
 */
public class MitaNoProcessor implements Feature {
    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static final Logger LOG = LoggerFactory.getLogger(MitaNoProcessor.class);

    private final Context context;
    private final MitaNoSettingsStore settingsStore;

    @Inject
    public MitaNoProcessor(Context context, MitaNoSettingsStore settingsStore) {
        this.context = context;
        this.settingsStore = settingsStore;
    }

    @Override
    public void apply() throws FeatureException {
        List<MitaNo> listed = settingsStore.loadMitaNoList();
        Set<MitaNo> placed = settingsStore.loadMitaNoSet();
        LOG.debug("listed {}, placed {}", listed, placed);

        List<MitaNo> removed = new ArrayList<>(placed);
        removed.removeAll(listed);
        for (MitaNo clip : removed) {
            removeClip(clip);
        }
        List<MitaNo> added = new ArrayList<>(listed);
        added.removeAll(placed);
        for (MitaNo clip : added) {
            addClip(clip);
        }
        settingsStore.saveWebClips(new LinkedHashSet<>(listed));
    }

    /** Takes every clip put on the home screen off again; the listed clips stay configured. */
    @Override
    public void rollback() throws FeatureException {
        for (MitaNo clip : settingsStore.loadMitaNoSet()) {
            removeClip(clip);
        }
        settingsStore.clearState();
    }

    /** Takes the clips off the home screen and forgets the configured clips. */
    @Override
    public void wipe() throws FeatureException {
        rollback();
        settingsStore.clearWebClips();
    }

    protected void addClip(MitaNo clip) {
        context.sendBroadcast(shortcutIntent(ACTION_INSTALL_SHORTCUT, clip)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon))
                .putExtra("duplicate", false));
    }

    protected void removeClip(MitaNo clip) {
        context.sendBroadcast(shortcutIntent(ACTION_UNINSTALL_SHORTCUT, clip));
    }

    private static Intent shortcutIntent(String action, MitaNo clip) {
        return new Intent(action)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(clip.getUrl())))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, clip.getName());
    }
}
