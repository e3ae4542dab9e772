/*
 * Stores the DisableClipboard setting and drives a ClipboardFeatureManager from it. Two empty
 * hooks let subclasses react when the restriction is switched on or off. The read path returns the
 * negation of the manager's isRestrictionActive.
 */
package app.restrictions2;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Base clipboard disabling feature.
 */
public class ClipboardFeatureBase extends SettingsBooleanFeature {

    private final ClipboardFeatureManager clipboardFeatureManager;

    @Inject
    public ClipboardFeatureBase(ClipboardFeatureManager clipboardFeatureManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableClipboard"));
        Intrinsics.checkNotNullParameter(clipboardFeatureManager, "clipboardFeatureManager");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");

        this.clipboardFeatureManager = clipboardFeatureManager;
    }

    protected void onClipboardEnabled() {
    }

    protected void onClipboardDisabled() {
    }

    @Override
    protected void setFeatureState(boolean state) {
        LogRegistry.register(new LogEntry("DisableClipboard", !state));
        // In both branches the hook runs while the restriction is in place: the restriction is
        // applied before onClipboardDisabled, and onClipboardEnabled runs before the restriction
        // is removed.
        if (state) {
            clipboardFeatureManager.applyRestriction();
            onClipboardDisabled();
        } else {
            onClipboardEnabled();
            clipboardFeatureManager.removeRestriction();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        try {
            // Any Throwable from the manager, checked ones included, propagates unchanged even
            // though this override declares none.
            return !clipboardFeatureManager.isRestrictionActive();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so it never throws ClassCastException. The method
        // never returns normally, and its RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) throwable;
    }
}
