/*
 * NotificationData variant that also carries an Intent, which the presenter turns into the
 * notification's tap target. Equality and hashing add the intent to the inherited fields.
 */
package app.notification;

import android.content.Intent;

import com.google.common.base.Objects;

public final class NotificationWithIntent extends NotificationData {

    private final Intent intent;

    NotificationWithIntent(final int id,
                           final String title,
                           final String text,
                           final String bigText,
                           final boolean persistent,
                           final boolean onlyAlertOnce,
                           final boolean sound,
                           final boolean replaceExisting,
                           final boolean highPriority,
                           final boolean vibrate,
                           final Intent intent) {
        super(id, title, text, bigText, persistent, onlyAlertOnce, sound, replaceExisting, highPriority, vibrate);
        this.intent = intent;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check matches the base class's own class comparison, so equals stays
        // symmetric; super.equals then checks the shared fields.
        if (o == null || NotificationWithIntent.class != o.getClass()) {
            return false;
        }
        final NotificationWithIntent that = (NotificationWithIntent) o;

        // The intent is compared with Guava's null-safe Objects.equal, so two null intents count
        // as equal.
        return super.equals(o) && Objects.equal(intent, that.intent);
    }

    @Override
    public int hashCode() {
        // Includes the intent so that objects equal under this equals also share a hash.
        return Objects.hashCode(id, title, text, bigText, intent, persistent, onlyAlertOnce, sound, replaceExisting, highPriority, vibrate);
    }

    public Intent getIntent() {
        return intent;
    }
}
