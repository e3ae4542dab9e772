/*
 * Immutable value holding the content and display options of one app notification. The builders in
 * this package create it and the presenter reads it. Equality and hashing cover every field, and
 * titles and texts are compared null-safely.
 */
package app.notification;

import com.google.common.base.Objects;

import app.util2.StringUtils;

/**
 * Fields are package-private so the intent-carrying subclass can read them directly in its own
 * hashCode.
 */
public class NotificationData {
    @SuppressWarnings("PMD.ShortVariable")
    final int id;
    final String title;
    final String text;
    final String bigText;
    final boolean persistent;
    final boolean onlyAlertOnce;
    final boolean sound;
    final boolean replaceExisting;
    final boolean highPriority;
    final boolean vibrate;

    NotificationData(final int id,
                     final String title,
                     final String text,
                     final String bigText,
                     final boolean persistent,
                     final boolean onlyAlertOnce,
                     final boolean sound,
                     final boolean replaceExisting,
                     final boolean highPriority,
                     final boolean vibrate) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.bigText = bigText;
        this.persistent = persistent;
        this.onlyAlertOnce = onlyAlertOnce;
        this.sound = sound;
        this.replaceExisting = replaceExisting;
        this.highPriority = highPriority;
        this.vibrate = vibrate;
    }

    public String getBigText() {
        return bigText;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the given default when StringUtils.isEmpty reports the title empty. For example,
     * title "" with default "App" gives "App", and title "Hi" gives "Hi".
     */
    String getTitleOrDefault(String defaultTitle) {
        return StringUtils.isEmpty(title) ? defaultTitle : title;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes instead of using instanceof means a plain NotificationData never
        // equals a NotificationWithIntent, even when all shared fields match, so equals stays
        // symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NotificationData that = (NotificationData) o;

        return id == that.id &&
                persistent == that.persistent &&
                replaceExisting == that.replaceExisting &&
                onlyAlertOnce == that.onlyAlertOnce &&
                sound == that.sound &&
                highPriority == that.highPriority &&
                vibrate == that.vibrate &&
                Objects.equal(title, that.title) &&
                Objects.equal(text, that.text) &&
                Objects.equal(bigText, that.bigText);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isReplaceExisting() {
        return replaceExisting;
    }

    public boolean isOnlyAlertOnce() {
        return onlyAlertOnce;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    boolean isVibrate() {
        return vibrate;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal objects hash alike.
        return Objects.hashCode(id, title, text, bigText, persistent, onlyAlertOnce, sound, replaceExisting, highPriority, vibrate);
    }
}
