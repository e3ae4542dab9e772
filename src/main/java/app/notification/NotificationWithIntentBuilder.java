/*
 * Builder variant fixed to one intent at construction. build applies the same validation and
 * returns a NotificationWithIntent holding the inherited field values.
 */
package app.notification;

import android.content.Intent;

public class NotificationWithIntentBuilder extends NotificationDataBuilder {

    private final Intent intent;

    public NotificationWithIntentBuilder(final Intent intent) {
        super();
        this.intent = intent;
    }

    @Override
    public NotificationWithIntent build() {
        validate();
        return new NotificationWithIntent(id, title, text, bigText, persistent, onlyAlertOnce, sound, replaceExisting, highPriority, vibrate, intent);
    }
}
