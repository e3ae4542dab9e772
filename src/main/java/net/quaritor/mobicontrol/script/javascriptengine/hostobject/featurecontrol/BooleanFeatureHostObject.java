/*
 * Wraps one on/off device feature, named by a settings key, as a scripted object whose functions
 * read and write that key through SettingsAccessor. A stored value of "1" means disabled, and any
 * other value read, including null, counts as allowed. The write functions return the accessor's
 * boolean result unchanged.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol;

import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

import app.featurecontrol.SettingsAccessor;

public class BooleanFeatureHostObject extends BaseInjectableHostObject {
    /**
     * The strings written under the feature key. On read, only the disable value is checked.
     */
    private static final String SETTING_ALLOW = "0";
    private static final String SETTING_DISABLE = "1";

    private final SettingsAccessor deviceFeatureProcessor;
    private final String featureKey;

    public BooleanFeatureHostObject(final String className, final String featureKey, final Map<String, Provider<BaseInjectableHostObject>> hostObjects, final SettingsAccessor deviceFeatureProcessor) {
        super(className, hostObjects);
        this.featureKey = featureKey;
        this.deviceFeatureProcessor = deviceFeatureProcessor;
    }

    @JavaScriptFunction
    public EnumValueHostObject<Setting> getSetting() {
        return new EnumValueHostObject<>(getSettingInternal());
    }

    @JavaScriptFunction
    public boolean allow() {
        return deviceFeatureProcessor.writeSettingFlag(featureKey, SETTING_ALLOW, false);
    }

    @JavaScriptFunction
    public boolean disable() {
        return deviceFeatureProcessor.writeSettingFlag(featureKey, SETTING_DISABLE, true);
    }

    @JavaScriptFunction
    public boolean isAllowed() {
        // getSettingInternal yields only two values, so isAllowed and isDisabled always return
        // opposite results.
        return getSettingInternal() == Setting.ALLOWED;
    }

    @JavaScriptFunction
    public boolean isDisabled() {
        return getSettingInternal() == Setting.DISABLED;
    }

    private Setting getSettingInternal() {
        // The constant comes first, so a null read maps to ALLOWED instead of throwing. For
        // example, "1" gives DISABLED, and "0" or null gives ALLOWED.
        return SETTING_DISABLE.equals(deviceFeatureProcessor.readSetting(featureKey)) ? Setting.DISABLED : Setting.ALLOWED;
    }
}
