package widget;

import android.view.View;

/**
 * Tooltips before Android 8, which has no tooltip of its own: AppCompat's tooltip handler shows the
 * text on a long press or hover.
 */
final class LegacyTooltipHandler {
    private LegacyTooltipHandler() {
    }

    static void setTooltip(View view, CharSequence text) {
        androidx.appcompat.widget.TooltipCompat.setTooltipText(view, text);
    }
}
