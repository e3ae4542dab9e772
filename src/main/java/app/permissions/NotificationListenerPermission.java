/*
 * Grants notification access to a status-bar listener component by editing the secure setting that
 * lists enabled notification listeners, and falls back to the inherited grant when that does not
 * work. The setting is read into a set of components, changed, and written back as one
 * colon-joined string, so each change rewrites the whole list. The class is marked @Singleton for
 * injection.
 */
package app.permissions;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.inject.Singleton;

import lockdown.NotificationAccessPermissionRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.quaritor.mobicontrol.appcontrol.NotificationPermissionChecker;

import app.pending.PendingActionManager;

@Singleton
public class NotificationListenerPermission extends NotificationAccessPermission {
    private static final String ENABLED_LISTENERS_KEY = "enabled_notification_listeners";
    private static final String SEPARATOR = ":";

    private final Context context;
    private final ComponentName statusBarComponent;

    @Inject
    public NotificationListenerPermission(NotificationPermissionChecker notificationPermissionChecker,
                                          PendingActionManager pendingActionManager,
                                          NotificationAccessPermissionRequest pendingAction,
                                          Context context,
                                          @Named("STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME") ComponentName statusBarComponent) {
        super(notificationPermissionChecker, pendingActionManager, pendingAction);
        this.context = context;
        this.statusBarComponent = statusBarComponent;
    }

    private Set<ComponentName> getEnabledListeners() {
        // A HashSet collapses duplicate entries and loses their order, so a saved string may list
        // components in a different order than before.
        final Set<ComponentName> components = new HashSet<>();
        // A null or empty setting yields an empty set, and entries that ComponentName cannot parse
        // are dropped, so they vanish on the next save.
        final String setting = Settings.Secure.getString(context.getContentResolver(), ENABLED_LISTENERS_KEY);
        if (!TextUtils.isEmpty(setting)) {
            final String[] settingsArray = setting.split(SEPARATOR);
            for (String setting2 : settingsArray) {
                final ComponentName component = ComponentName.unflattenFromString(setting2);
                if (component != null) {
                    components.add(component);
                }
            }
        }
        return components;
    }

    private boolean saveEnabledListeners(Set<ComponentName> listeners) {
        Collection<String> transformed = Collections2.transform(listeners, ComponentName::flattenToString);

        String enabledListeners = Joiner.on(SEPARATOR).join(transformed);
        // Returns false when the write does not succeed; grant ignores this result and relies on
        // its second isGranted check instead.
        return Settings.Secure.putString(context.getContentResolver(), ENABLED_LISTENERS_KEY, enabledListeners);
    }

    @Override
    public void grant() {
        if (!isGranted()) {
            Set<ComponentName> enabledListeners;

            enabledListeners = getEnabledListeners();
            enabledListeners.add(statusBarComponent);
            saveEnabledListeners(enabledListeners);
        }
        // Rechecked because the setting write may have failed or not taken effect; only then does
        // the inherited grant run.
        if (!isGranted()) {
            super.grant();
        }
    }

    public boolean removeListener(ComponentName cn) {
        final Set<ComponentName> enabledListeners = getEnabledListeners();
        // Returns true when cn was absent, since there is nothing to write, or when the save
        // succeeded. Example: with the setting "a/.X:b/.Y", removing b/.Y writes "a/.X" and
        // returns the result of that save.
        return !enabledListeners.remove(cn) || saveEnabledListeners(enabledListeners);
    }
}
