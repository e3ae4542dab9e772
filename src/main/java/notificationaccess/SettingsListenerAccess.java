/*
 * Manages notification listener access by editing a secure setting that holds a colon-separated
 * list of flattened component names. Reads parse that string into a set; grant and revoke change
 * the set and write the whole list back, so every change is a read-modify-write of the full value.
 */
package notificationaccess;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.util.HashSet;
import java.util.Set;

class SettingsListenerAccess implements NotificationListenerAccess {

    private final static String ENABLED_LISTENERS_KEY = "enabled_notification_listeners";
    /**
     * Used both to split the stored value and to join it again, so parsing and saving stay
     * symmetric.
     */
    private final static String FLATTEN_SEPARATOR = ":";

    private final Context context;

    SettingsListenerAccess(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty set when the setting is missing or empty. Entries that do not unflatten to
     * a component are dropped, so a malformed entry disappears the next time the list is saved.
     */
    private Set<ComponentName> getEnabledListeners() {
        Set<ComponentName> result = new HashSet<>();
        String enabledListenersString = Settings.Secure
                .getString(context.getContentResolver(), ENABLED_LISTENERS_KEY);

        if (!TextUtils.isEmpty(enabledListenersString)) {
            String[] names = enabledListenersString.split(FLATTEN_SEPARATOR);
            for (String name : names) {
                ComponentName componentName = ComponentName.unflattenFromString(name);
                if (componentName != null) {
                    result.add(componentName);
                }
            }
        }
        return result;
    }

    /**
     * Joins the flattened names in set iteration order, e.g. {p/.A, q/.B} becomes "p/.A:q/.B"; an
     * empty set writes an empty string. Returns the result of the settings write.
     */
    private boolean saveEnabledListeners(Set<ComponentName> listeners) {
        String flat = Joiner.on(FLATTEN_SEPARATOR).join(Collections2.transform(listeners, new Function<ComponentName, String>() {
            @Override
            public String apply(ComponentName componentName) {
                return componentName.flattenToString();
            }
        }));

        return Settings.Secure.putString(context.getContentResolver(), ENABLED_LISTENERS_KEY, flat);
    }

    @Override
    public boolean revokeListenerAccess(ComponentName notificationListener) {
        Log.d("soti-mdm-service", String.format("[NotificationListenerPermissionGrantService43][revokeNotificationListenerPermission] Revoke Notification Listener permission for target: %s requested",
                notificationListener));

        Set<ComponentName> listeners = getEnabledListeners();
        // Writes only when the component was actually present; revoking an absent listener returns
        // true without touching the setting.
        if (listeners.remove(notificationListener)) {
            return saveEnabledListeners(listeners);
        }
        return true;
    }

    @Override
    public boolean grantListenerAccess(ComponentName notificationListener) {
        Log.d("soti-mdm-service", String.format("[NotificationListenerPermissionGrantService43][grantNotificationListenerPermission] Checking Notification Listener permission for target: %s",
                notificationListener));

        Set<ComponentName> listeners = getEnabledListeners();
        // Adding a component that is already present leaves the set unchanged, but the list is
        // still written back.
        listeners.add(notificationListener);

        return saveEnabledListeners(listeners);
    }

    @Override
    public boolean isListenerAccessGranted(ComponentName notificationListener) {
        Log.d("soti-mdm-service", String.format("[NotificationListenerPermissionGrantService43][checkNotificationListenerPermission] Checking Notification Listener permission for target: %s",
                notificationListener));

        // Compares against the parsed set, so an entry that failed to unflatten can never match.
        for (ComponentName componentName : getEnabledListeners()) {
            if (componentName.equals(notificationListener)) {
                return true;
            }
        }
        return false;
    }
}
