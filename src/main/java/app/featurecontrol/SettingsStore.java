/*
 * Abstraction over a key-value settings backend whose enabled and disabled states are strings
 * chosen by each implementation. The default methods build enable, disable and check operations on
 * top of readSetting and writeSetting.
 */
package app.featurecontrol;

import devicepolicy2.SettingsKey;
import devicepolicy2.StateListener;
import kotlin.jvm.internal.Intrinsics;

public interface SettingsStore {

    String getEnabledValue();

    String getDisabledValue();

    void setDefault(StateListener listener);

    void setValue(StateListener listener, SettingsKey key);

    boolean readSetting(SettingsKey key, String value);

    void writeSetting(SettingsKey key, String value);


    /**
     * Rejects a null key, then returns whatever readSetting reports for the key paired with
     * getDisabledValue.
     */
    default boolean isSettingEnabled(SettingsKey key){
        boolean result = false;
        Intrinsics.checkNotNullParameter(key, "key");
        if (this.readSetting(key, this.getDisabledValue())) {
            result = true;
        }
        return result;
    }

    default void disableSetting(SettingsKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Writes the implementation's own disabled string, so toggling always uses the same two
        // values.
        this.writeSetting(key, this.getDisabledValue());
    }

    default void enableSetting(SettingsKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.writeSetting(key, this.getEnabledValue());
    }
}
