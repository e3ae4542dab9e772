package messagecenter;

import com.google.common.base.Optional;

import java.text.DateFormat;
import java.util.Date;

import app.dialog.IconResources;
import app.dialog.IconType;

/**
 * How the message center shows a message (written from its callers, the message center panes):
 * its date and time in the device's locale, and the drawable of its icon id ({@link IconType}'s
 * ids, an unknown one read as information); a message whose icon is {@code NONE} has none.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static String formatDate(final Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public static Optional<Integer> getIconResId(final int iconId) {
        final IconType icon = IconType.fromId(iconId);
        if (icon == IconType.NONE) {
            return Optional.absent();
        }
        return Optional.of(IconResources.getIconResId(icon));
    }
}
