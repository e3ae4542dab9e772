/*
 * Mutable builder for NotificationData. Setters record values and return the builder for chaining,
 * and build validates the values before copying them into a new immutable object. Boolean options
 * can only be switched on, so any flag whose setter is never called stays false.
 */
package app.notification;

import app.util2.Preconditions2;

public class NotificationDataBuilder {

    /**
     * Id applied by useDefaultId; any nonzero value passes validation.
     */
    private static final int DEFAULT_ID = 588395555;

    /**
     * Package-private so the intent-carrying subclass builder can read the same state in its own
     * build.
     */
    int id;
    String title;
    String text;
    String bigText;
    boolean persistent;
    boolean onlyAlertOnce;
    boolean sound;
    boolean replaceExisting;
    boolean highPriority;
    boolean vibrate;

    /**
     * Both builders' build methods call this. Preconditions2.checkState rejects an id still at 0
     * (its value when no id setter ran) and a null text, so setText or clearText must be called
     * before build.
     */
    void validate() {
        Preconditions2.checkState(id != 0, "id can't be zero");
        Preconditions2.checkState(text != null, "message can't be null");
    }

    public NotificationData build() {
        validate();
        return new NotificationData(id, title, text, bigText, persistent, onlyAlertOnce, sound, replaceExisting, highPriority, vibrate);
    }

    public NotificationDataBuilder setPersistent() {
        this.persistent = true;
        return this;
    }

    public NotificationDataBuilder setOnlyAlertOnce() {
        this.onlyAlertOnce = true;
        return this;
    }

    public NotificationDataBuilder setReplaceExisting() {
        this.replaceExisting = true;
        return this;
    }

    public NotificationDataBuilder setSound() {
        this.sound = true;
        return this;
    }

    public NotificationDataBuilder setHighPriority() {
        this.highPriority = true;
        return this;
    }

    public NotificationDataBuilder setVibrate() {
        this.vibrate = true;
        return this;
    }

    public NotificationDataBuilder setBigText(final String bigText) {
        this.bigText = bigText;
        return this;
    }

    public NotificationDataBuilder useDefaultId() {
        this.id = DEFAULT_ID;
        return this;
    }

    /**
     * Sets an empty but non-null text, which passes validation for a notification without a
     * message.
     */
    public NotificationDataBuilder clearText() {
        this.text = "";
        return this;
    }

    public NotificationDataBuilder setId(final int id) {
        this.id = id;
        return this;
    }

    public NotificationDataBuilder setText(final String text) {
        this.text = text;
        return this;
    }

    public NotificationDataBuilder setTitle(final String title) {
        this.title = title;
        return this;
    }
}
