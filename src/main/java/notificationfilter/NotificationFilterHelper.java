package notificationfilter;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.notification.NotificationManagerException;
import app.notification.NotificationStore;
import app.notification.SotiStatusBarNotification;
import lockdown.KioskProfile;
import lockdown.menu.MenuItem2;
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The notifications that the kiosk shows: those of the apps that the current kiosk profile's
 * menu items launch. Each one carries the menu item of its app, which gives the list its name and
 * icon. Package names are compared without regard to case.
 */
public class NotificationFilterHelper {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationFilterHelper.class);

    private final NotificationStore notificationStore;
    private final LockdownHtmlProvider profileProvider;

    @Inject
    public NotificationFilterHelper(NotificationStore notificationStore, LockdownHtmlProvider profileProvider) {
        this.notificationStore = notificationStore;
        this.profileProvider = profileProvider;
    }

    /**
     * The menu items of the current kiosk profile by lower-case package name; the first item of a
     * package wins.
     */
    private Map<String, MenuItem2> allowedMenuItems() {
        Map<String, MenuItem2> items = new LinkedHashMap<>();
        KioskProfile profile = profileProvider.getProfile();
        if (profile == null || profile.getMenuItems() == null) {
            return items;
        }
        for (MenuItem2 item : profile.getMenuItems()) {
            String packageName = item.getPackageName();
            if (packageName != null && !items.containsKey(packageName.toLowerCase(Locale.ENGLISH))) {
                items.put(packageName.toLowerCase(Locale.ENGLISH), item);
            }
        }
        return items;
    }

    /** The kiosk page's notification badge for a count: the count, or no badge for none. */
    public String getBadgeText(int notificationCount) {
        return notificationCount > 0 ? String.valueOf(notificationCount) : "";
    }

    public boolean isAllowed(String packageName) {
        return packageName != null && allowedMenuItems().containsKey(packageName.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The allowed apps' notifications as the store has them now; none when there is no kiosk
     * profile or the store can't be read.
     */
    public List<SotiStatusBarNotification> getNotifications() {
        Map<String, MenuItem2> allowed = allowedMenuItems();
        if (allowed.isEmpty()) {
            return Collections.emptyList();
        }
        List<SotiStatusBarNotification> notifications;
        try {
            notifications = notificationStore.findByKeys(allowed.keySet());
        } catch (NotificationManagerException e) {
            LOG.error("can't read the status bar notifications", e);
            return Collections.emptyList();
        }
        List<SotiStatusBarNotification> result = new ArrayList<>();
        for (SotiStatusBarNotification notification : notifications) {
            String packageName = notification.getPackageName();
            MenuItem2 item = packageName == null ? null : allowed.get(packageName.toLowerCase(Locale.ENGLISH));
            if (item != null) {
                notification.setLockdownMenuItem(item);
                result.add(notification);
            }
        }
        return result;
    }
}
