/*
 * Settings-backed boolean feature stored under the DisableSideKeySettings key that delegates the
 * actual switch to an injected ComponentStateFeature. A true state applies that restriction and a
 * false one removes it, and the current state is read back as the negation of isRestrictionActive.
 */
package keysettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Side Key Settings feature. Allow disabling access to side key settings.
 */
public final class SideKeySettingsFeature extends SettingsBooleanFeature {

    private static final String SETTING_NAME = "DisableSideKeySettings";
    public static final Companion companion = new Companion(null);
    private final ComponentStateFeature stateManager;

    @Inject
    public SideKeySettingsFeature(final ComponentStateFeature manager, final SettingsStorage settingsStorage) {
        // Java requires the super call first, so settingsStorage reaches the parent before its
        // null check below.
        super(settingsStorage, DeviceFeature.createKey(SETTING_NAME));
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
        this.stateManager = manager;
    }

    @Override
    protected void setFeatureState(final boolean enable) throws FeatureControlException {
        // With the base ComponentStateFeature behaviour, enable true leads to
        // setComponentState(false), which disables the component.
        if (enable) {
            stateManager.applyRestriction();
        } else {
            stateManager.removeRestriction();
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !stateManager.isRestrictionActive();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
