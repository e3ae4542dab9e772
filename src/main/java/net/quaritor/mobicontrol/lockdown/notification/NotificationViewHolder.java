/*
 * One list row, implementing NotificationView so that NotificationBinder writes into its text and
 * image views. The holder supplies the binder's Clock from system time and its formatter from a
 * string resource plus DateUtils. bind redraws everything and bindUpdate redraws only the elapsed
 * label. bindClickListener installs a click handler that fires the notification's content intent
 * and, for auto-cancel notifications, passes the notification to NotificationStore.add.
 */
package net.quaritor.mobicontrol.lockdown.notification;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.notification.SotiStatusBarNotification;
import app.notification.NotificationManagerException;
import app.notification.NotificationStore;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import views.NotificationView;

/**
 * Single item from recycler view.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder implements NotificationView {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationViewHolder.class);

    private final ImageView iconView;
    private final TextView appNameView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView elapsedView;
    private final NotificationBinder binder;
    /**
     * System time in epoch milliseconds, the unit DateUtils.getRelativeTimeSpanString expects.
     */
    private final NotificationBinder.Clock clock = System::currentTimeMillis;
    private final NotificationStore actions;
    /**
     * The context is read from itemView on each call rather than stored.
     */
    private final NotificationBinder.RelativeTimeFormatter timeFormatter = new NotificationBinder.RelativeTimeFormatter() {
        @Override
        public CharSequence elapsedNowText() {
            return itemView.getContext().getString(R.string.notification_elapsed_now);
        }

        @Override
        public CharSequence relativeTimeText(long when) {
            return DateUtils.getRelativeTimeSpanString(when);
        }
    };


    /**
     * The layout inflated by the adapter must contain these five ids. The lookups happen once per
     * holder.
     */
    NotificationViewHolder(PathProvider host, NotificationStore actions, View itemView) {
        super(itemView);
        this.actions = actions;
        iconView = itemView.findViewById(R.id.imageView);
        appNameView = itemView.findViewById(R.id.app_name);
        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(R.id.content);
        elapsedView = itemView.findViewById(R.id.elapsed);

        // The binder gets this holder as its view, so its setters land in the fields above.
        this.binder = new NotificationBinder(host, this);
    }


    private void sendIntent(SotiStatusBarNotification statusBarNotification, View view) {
        try {
            final PendingIntent pendingIntent = statusBarNotification.getContentIntent();
            // Without a content intent the click does nothing, including no auto-cancel handling.
            if (pendingIntent != null) {
                // From UPSIDE_DOWN_CAKE on, the intent is sent with options that allow a
                // background activity start. Earlier releases use the plain send.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    // Allow the pending intent to start its activity from the background.
                    options.setPendingIntentBackgroundActivityStartMode(
                            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);

                    pendingIntent.send(options.toBundle());
                } else {
                    pendingIntent.send();
                }

                // IF AUTO CANCEL NOTIFICATION WHEN CLICKED
                if ((statusBarNotification.getFlags() & Notification.FLAG_AUTO_CANCEL) > 0) {
                    actions.add(statusBarNotification);
                }
            }
        } catch (NotificationManagerException e) {
            // Both failures are logged and swallowed, so a click never throws out of the listener.
            LOGGER.error("Failed to get remove notification", e);
        } catch (PendingIntent.CanceledException e) {
            LOGGER.error("Failed to launch the pending Intent with exception: ", e);
        }
    }

    @Override
    public void setIcon(String iconPath, SotiStatusBarNotification item) {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and that case
        // falls back to the small icon.
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        if (bitmap == null) {
            showPlaceholderIcon(item);
        } else {
            iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setElapsed(CharSequence text) {
        elapsedView.setText(text);
    }

    @Override
    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    @Override
    public void setAppName(CharSequence appName) {
        appNameView.setText(appName);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void showPlaceholderIcon(SotiStatusBarNotification statusBarNotification) {
        // With no small icon, the image view is left as it was.
        if (statusBarNotification.getSmallIcon() == null) {
            return;
        }
        // MULTIPLY tints the small icon drawable with the notification's color before it is shown.
        statusBarNotification.getSmallIcon().setColorFilter(statusBarNotification.getColor(), PorterDuff.Mode.MULTIPLY);
        iconView.setImageDrawable(statusBarNotification.getSmallIcon());
    }

    @Override
    public void setContent(CharSequence content) {
        contentView.setText(content);

    }

    public void bind(SotiStatusBarNotification statusBarNotification) {
        binder.bindNotification(statusBarNotification, clock, timeFormatter);
    }


    public void bindClickListener(SotiStatusBarNotification statusBarNotification) {
        // The lambda captures the item bound now. Binding again replaces the listener.
        itemView.setOnClickListener(v -> sendIntent(statusBarNotification, v));
    }

    /**
     * Updates only the elapsed label, leaving the other views untouched.
     */
    public void bindUpdate(SotiStatusBarNotification item) {
        binder.bindElapsedTime(item, clock, timeFormatter);
    }
}
