/*
 * Reads, filters and cancels the notifications on screen through the active notification listener
 * service, turning each into an item with its texts, flags, times and small icon. findByKeys
 * fetches every active notification, refreshes an icon cache keyed by notification key, then
 * builds items for non-summary notifications from the requested packages. The cache and the
 * methods that touch it lock on the instance, so a refresh and the lookups right after it see the
 * same map.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.function.CurriedFunction;
import app.stream.FluentStream;
import app.util2.SetUtils;

import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.core.content.ContextCompat;

class StatusNotificationService implements NotificationStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(StatusNotificationService.class);

    private final Context context;
    /**
     * A failed load caches null too, since containsKey is true for it, so that icon is not retried
     * while the notification stays active.
     */
    private final Map<String, Drawable> iconCache;

    @Inject
    StatusNotificationService(Context context) {
        this.context = context;
        this.iconCache = new HashMap<>();
    }

    /**
     * Each text extra the notification lacks comes through as null, as Bundle getters return null
     * for absent keys.
     */
    private SotiStatusBarNotification buildNotificationItem(StatusBarNotification statusNotification) {
        Notification notification = statusNotification.getNotification();
        Bundle extras = notification.extras;
        SotiStatusBarNotification.Builder builder = new SotiStatusBarNotification.Builder();
        return builder
                .setExtraTitle(extras.getCharSequence(Notification.EXTRA_TITLE))
                .setExtraText(extras.getCharSequence(Notification.EXTRA_TEXT))
                .setExtraBigText(extras.getCharSequence(Notification.EXTRA_BIG_TEXT))
                .setExtraSubText(extras.getCharSequence(Notification.EXTRA_SUB_TEXT))
                .setExtraTextLines(extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
                .setPackageName(statusNotification.getPackageName())
                .setContentIntent(notification.contentIntent)
                .setFlags(notification.flags)
                .setKey(statusNotification.getKey())
                .setSmallIcon(getCachedIcon(statusNotification))
                .setClearable(statusNotification.isClearable())
                .setColor(notification.color)
                .setPostTime(statusNotification.getPostTime())
                .setWhenTime(notification.when)
                .build();
    }

    /**
     * Called from findByKeys right after refreshIconCache, so a hit is the usual case there.
     */
    private synchronized Drawable getCachedIcon(StatusBarNotification notification) {
        String key = notification.getKey();
        if(iconCache.containsKey(key)) {
            return iconCache.get(key);
        }
        // retriever doesn't populate the cache
        return loadSmallIcon(notification);
    }

    /**
     * Adds an icon for each key not yet cached, then drops keys whose notifications are gone.
     */
    private synchronized void refreshIconCache(StatusBarNotification[] notifications) {
        Collection<String> activeKeys = new HashSet<>();
        for(StatusBarNotification notification : notifications) {
            String key = notification.getKey();
            activeKeys.add(key);
            if(!iconCache.containsKey(key)) {
                iconCache.put(key, loadSmallIcon(notification));
            }
        }
        // After the loop every active key is cached, so the cache can only equal or exceed the
        // active set; equal sizes mean nothing is stale. E.g. active {a, b}, cache {a, b, c}: 2 ≠
        // 3, so c is removed.
        if(activeKeys.size()==iconCache.size()) {
            return; // nothing to evict
        }
        Iterator<String> iterator = iconCache.keySet().iterator();
        while(iterator.hasNext()) {
            if(!activeKeys.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void add(SotiStatusBarNotification notification) throws NotificationManagerException {
        // Cancels the active notification whose key matches the item's key; nothing is stored.
        getService().cancelNotification(notification.getKey());
    }

    @Override
    public synchronized List<SotiStatusBarNotification> findByKeys(Collection<String> packageNamesRegex) throws NotificationManagerException {
        StatusBarNotification[] all = getService().getActiveNotifications();
        refreshIconCache(all);
        List<SotiStatusBarNotification> notificationItems = new ArrayList<>();
        // foldLeft passes the same list through every step, so notificationItems holds the result
        // once it returns.
        FluentStream.of(all).foldLeft(notificationItems, new CurriedFunction<List<SotiStatusBarNotification>, List<SotiStatusBarNotification>, StatusBarNotification>() {
            @Override
            public List<SotiStatusBarNotification> apply(List<SotiStatusBarNotification> items, StatusBarNotification statusBarNotification) {
                if (SetUtils.containsIgnoreCase(packageNamesRegex, statusBarNotification.getPackageName())) {
                    // Group summaries are skipped, so a bundled group contributes only its child
                    // notifications.
                    if((statusBarNotification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                        items.add(toNotificationItem(StatusNotificationService.this, statusBarNotification));
                    }
                }
                return items;
            }
        });
        return notificationItems;
    }

    @Override
    public void removeByKeys(String[] keys) throws NotificationManagerException {
        getService().cancelNotifications(keys);
    }

    NotificationListenerService getService() throws NotificationManagerException {
        return SotiStatusBarNotificationListenerService.getActiveService();
    }

    static SotiStatusBarNotification toNotificationItem(StatusNotificationService service, StatusBarNotification notification) {
        return service.buildNotificationItem(notification);
    }

    Drawable loadSmallIcon(StatusBarNotification notification) {
        String packageName = notification.getPackageName();
        // The icon is a resource ID of the posting app, so it is resolved in that app's package
        // context; a missing app, missing extra (read as 0) or missing resource ends in the catch
        // and returns null.
        int smallIconId = notification.getNotification().extras.getInt(Notification.EXTRA_SMALL_ICON);
        try {
            Context appContext = context.createPackageContext(packageName, 0);
            return ContextCompat.getDrawable(appContext, smallIconId);
        } catch (Exception e) {
            LOGGER.debug("Failed to get small icon for package: {}, smallIconId: {}", packageName, smallIconId, e);
        }
        return null;
    }
}
