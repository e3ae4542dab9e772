/*
 * Turns NotificationData into platform notifications on the default channel and posts them through
 * NotificationManager under the data's id. show does the mapping: it resolves the title and sets
 * the defaults bits. It also adds a tap target for data that carries an intent, vibration and
 * expanded text, and cancels the old notification first when asked. showWithAppName goes through
 * show with the app's own icon.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.inject.Inject;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.core.R;
import androidx.core.app.NotificationCompat;

public class NotificationPresenterImpl implements NotificationPresenter {

    private final PendingIntentFactory pendingIntentFactory;
    private final NotificationManager notificationManager;
    private final Context context;

    @Inject
    public NotificationPresenterImpl(final PendingIntentFactory pendingIntentFactory, final NotificationManager notificationManager, final Context context) {
        this.pendingIntentFactory = pendingIntentFactory;
        this.notificationManager = notificationManager;
        this.context = context;
    }

    /**
     * Base value is 48 for persistent data and 32 otherwise, with bit 1 added for high priority.
     * For example, persistent and high priority gives 48 | 1 = 49, and neither gives 32.
     */
    private static int getFlags(final NotificationData notificationData) {
        int flags = notificationData.isPersistent() ? 48 : 32;
        if (notificationData.isHighPriority()) {
            flags |= 1;
        }
        return flags;
    }

    /**
     * With the app's own small icon, or with an empty title, the title goes through
     * getTitleOrDefault with the app name. For example, any icon with an empty title gives the app
     * name, while another icon with title "Alert" keeps "Alert".
     */
    private static String resolveTitle(final NotificationData notificationData, final int icon, final Context context) {
        String title = notificationData.getTitle();
        if (icon == R.drawable.ic_notification || StringUtils.isEmpty(title)) {
            title = notificationData.getTitleOrDefault(context.getString(R.string.app_name));
        }
        return title;
    }

    @Override
    public void show(final int icon, final NotificationData notificationData, final CharSequence origin) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getDefaultChannelId(context))
                .setSmallIcon(icon)
                .setSubText(origin)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(resolveTitle(notificationData, icon, context))
                .setContentText(notificationData.getText())
                .setAutoCancel(notificationData.isPersistent())
                .setOngoing(notificationData.isOnlyAlertOnce())
                .setDefaults(getFlags(notificationData));

        // Only a NotificationWithIntent whose intent is non-null gets a tap target.
        // FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, and FLAG_IMMUTABLE
        // fixes its contents.
        if (notificationData instanceof NotificationWithIntent && ((NotificationWithIntent) notificationData).getIntent() != null) {
            builder = builder.setContentIntent(pendingIntentFactory.getActivityPendingIntent(((NotificationWithIntent) notificationData).getIntent(),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        if (notificationData.isVibrate()) {
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a 0
            // ms wait.
            builder = builder.setVibrate(VIBRATION_PATTERN);
        }

        if (notificationData.isSound()) {
            builder = builder.setShowWhen(notificationData.isSound());
        }

        final String bigText = notificationData.getBigText();
        // The expanded text style is applied only when bigText is non-null, so even an empty
        // string gets the style.
        final Notification notification = bigText != null ? builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText)).build() : builder.build();

        // When replaceExisting is set, the previous notification with this id is removed before
        // posting, rather than updated in place.
        if (notificationData.isReplaceExisting()) {
            notificationManager.cancel(notificationData.getId());
        }
        notificationManager.notify(notificationData.getId(), notification);
    }

    @Override
    public void cancel(final int id) {
        notificationManager.cancel(id);
    }

    @Override
    public void showWithAppName(final NotificationData notificationData) {
        // Passes the title, or the app name when the title is empty, as the origin, which show
        // sets as the sub text.
        show(R.drawable.ic_notification, notificationData, notificationData.getTitleOrDefault(context.getString(R.string.app_name)));
    }

    private static final long[] VIBRATION_PATTERN = new long[]{0L, 150L, 50L, 75L, 50L};
}
