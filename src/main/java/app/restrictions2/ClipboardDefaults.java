package app.restrictions2;

import android.content.ClipData;
import android.content.ClipDescription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clipboard defaults
 */
public final class ClipboardDefaults {
    private static final Logger logger = LoggerFactory.getLogger(RestrictedClipboardMonitor.class);

    /**
     * Built once, with an empty label, a single text/plain MIME type and one item with empty text.
     */
    private static final ClipData emptyClip = new ClipData(
        new ClipDescription("", new String[]{"text/plain"}),
        new ClipData.Item("")
    );

    /**
     * Get default empty clip data
     *
     * @return empty clip data. Every invocation returns the instance of the same object.
     */
    public static ClipData getEmptyClip() {
        // Every caller shares this instance, so it must not be modified.
        return emptyClip;
    }

    public static Logger getLogger() {
        return logger;
    }
}
