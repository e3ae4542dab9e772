/*
 * Renders a SecurityEvent as a single line of the form "date|tag|data|". The timestamp is
 * converted from nanoseconds to milliseconds. The tag comes from SystemEventType. Nested data
 * arrays are flattened by recursion, and each leaf value is followed by a space. For example, data
 * {"a", 3} gives "a 3 ", so the line ends in "a 3 |". The two file names are used by
 * SecurityLogCollector.
 */
package app.logging;

import android.app.admin.SecurityLog;

import app.util2.DateUtils2;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class SecurityEventFormatter {

    public static final String SECURITY_LOG_FILE = "Security.log";
    public static final String PRE_REBOOT_LOG_FILE = "PreRebootSecurity.log";
    private static final String SEPARATOR = "|";

    private SecurityEventFormatter() {
    }

    public static String tagName(int eventId) {
        return SystemEventType.valueOf(eventId).toString();
    }

    public static String format(SecurityLog.SecurityEvent event) {
        StringBuilder sb = new StringBuilder();
        Date date = new Date(TimeUnit.NANOSECONDS.toMillis(event.getTimeNanos()));
        sb.append(DateUtils2.formatDate(date));
        sb.append(SEPARATOR);
        String tagName = tagName(event.getTag());
        sb.append(tagName);
        sb.append(SEPARATOR);
        appendData(sb, event.getData());
        sb.append(SEPARATOR);
        return sb.toString();
    }

    private static void appendData(StringBuilder sb, Object data) {
        // An array of arrays is walked to any depth. Only non-array values are appended.
        if (data instanceof Object[]) {
            for (Object object : (Object[]) data) {
                appendData(sb, object);
            }
        } else {
            sb.append(data);
            sb.append(' ');
        }
    }
}
