/*
 * Adds user feedback to the clipboard restriction. While the restriction is on, it registers
 * itself for clipboard change events and, on each change, posts the disable-clipboard text to the
 * timed toaster. The base class calls onClipboardDisabled after applying the restriction and
 * onClipboardEnabled before removing it, and that is when this class registers and unregisters.
 */
package app.restrictions2;

import com.google.inject.Inject;

import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Controls system Clipboard.
 */
public final class ClipboardFeature extends ClipboardFeatureBase implements ClipboardChangeListener {
    private final StringRetriever stringRetriever;
    private final TimedValueCache featureToaster;
    private final ClipboardChangeListenerManager clipboardChangeListenerManager;

    @Inject
    public ClipboardFeature(StringRetriever stringRetriever,
                            TimedValueCache featureToaster,
                            ClipboardChangeListenerManager clipboardChangeListenerManager,
                            ClipboardFeatureManager clipboardFeatureManager,
                            SettingsStorage settingsStorage) {
        super(clipboardFeatureManager, settingsStorage);

        this.stringRetriever = stringRetriever;
        this.featureToaster = featureToaster;
        this.clipboardChangeListenerManager = clipboardChangeListenerManager;
    }

    @Override
    public void onClipboardChanged() {
        // The state is asked for again on every event rather than trusting the registration, so an
        // event that arrives while currentFeatureState is false shows nothing.
        if (currentFeatureState()) {
            featureToaster.updateValue(stringRetriever.getString(StringKey.TOAST_DISABLE_CLIPBOARD));
        }
    }

    @Override
    protected void onClipboardEnabled() {
        clipboardChangeListenerManager.unregisterListener();
    }

    @Override
    protected void onClipboardDisabled() {
        clipboardChangeListenerManager.registerListener(this);
    }
}
