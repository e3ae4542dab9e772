/*
 * Deprecated static pass-throughs that set and read an AccessibilityEvent's content-change-type
 * bit mask directly on the event.
 */
package accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

public final class EventContentChanges {
    @Deprecated
    public static void setContentChangeTypes(AccessibilityEvent accessibilityEvent, int i) {
        accessibilityEvent.setContentChangeTypes(i);
    }

    /**
     * Lint is suppressed here because the raw int returned is not checked against the annotated
     * constants.
     */
    @SuppressLint({"WrongConstant"})
    @Deprecated
    public static int getContentChangeTypes(AccessibilityEvent accessibilityEvent) {
        return accessibilityEvent.getContentChangeTypes();
    }
}
