/*
 * Settings store backed by Android global settings. Each SettingsKey maps through a fixed table to
 * a Settings.Global name. Reads go through the ContentResolver, and writes go through
 * DevicePolicyManager.setGlobalSetting as the admin component. setValue and setDefault register
 * and drop one ContentObserver per StateListener, so the listener's applyState runs when that
 * setting changes. "0" is reported as the enabled value and "1" as the disabled value.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.admin.Admin;

import devicepolicy2.SettingsKey;
import devicepolicy2.StateListener;

public class GlobalSettingsManager implements SettingsStore {

    /**
     * Only DATA_ROAMING and STAY_AWAKE_WHILE_CHARGING are mapped; getSettingName returns null for
     * every other key.
     */
    private static final Map<SettingsKey, String> settingNames = new EnumMap<>(SettingsKey.class);

    static {
        settingNames.put(SettingsKey.DATA_ROAMING, Settings.Global.DATA_ROAMING);
        settingNames.put(SettingsKey.STAY_AWAKE_WHILE_CHARGING, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
    }

    private final Context context;
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * Observer currently registered for each listener, kept so setDefault can unregister it;
     * setValue keeps this to one per listener.
     */
    private final Map<StateListener, ContentObserver> observers = new ConcurrentHashMap<>();

    @Inject
    public GlobalSettingsManager(@Admin ComponentName adminComponent, Context context,
                                 DevicePolicyManager devicePolicyManager) {
        this.context = context;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    private ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    @Override
    public String getEnabledValue() {
        return "0";
    }

    @Override
    public String getDisabledValue() {
        return "1";
    }

    @Override
    public void setDefault(StateListener action) {
        // Throws a NullPointerException with this message if setValue was never called for this
        // listener or its observer was already removed.
        Preconditions.checkNotNull(observers.get(action), "ContentObserver is NULL!");
        getContentResolver().unregisterContentObserver(observers.get(action));
        observers.remove(action);
    }

    @Override
    public void setValue(final StateListener action, final SettingsKey key) {
        // No Handler is passed, so onChange is not posted to a Looper; selfChange is handed to the
        // listener unchanged.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                action.applyState(selfChange);
            }
        };

        // notifyForDescendants is false, so only the exact setting URI triggers the observer.
        getContentResolver().registerContentObserver(Settings.Global.getUriFor(getSettingName(key)), false, observer);
        // The new observer is registered before the old one is dropped, so a second call for the
        // same listener swaps observers without a window in which no observer is registered.
        ContentObserver previous = observers.put(action, observer);
        if (previous != null) {
            getContentResolver().unregisterContentObserver(previous);
        }
    }

    @Override
    public boolean readSetting(SettingsKey key, String value) {
        // A missing setting reads as an empty string and so matches neither "0" nor "1"; for
        // example, data roaming stored as "1" matches getDisabledValue.
        String state = Optional.fromNullable(Settings.Global.getString(getContentResolver(), getSettingName(key))).or("");
        return state.equals(value);
    }

    @Override
    public void writeSetting(SettingsKey key, String value) {
        // Writes through the policy manager as the admin, not through the ContentResolver used for
        // reads.
        devicePolicyManager.setGlobalSetting(adminComponent, getSettingName(key), value);
    }

    protected String getSettingName(SettingsKey key) {
        return settingNames.get(key);
    }
}
