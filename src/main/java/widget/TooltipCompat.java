/*
 * Sets a view's tooltip text, calling View.setTooltipText on API 26 and later and
 * LegacyTooltipHandler below that.
 */
package widget;

import android.os.Build;
import android.view.View;

public class TooltipCompat {

    public static void setTooltip(View view, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TooltipApi26.setTooltip(view, charSequence);
        } else {
            LegacyTooltipHandler.setTooltip(view, charSequence);
        }
    }

    /**
     * Keeps the API 26 call in its own class, reached only after the version check.
     */
    static class TooltipApi26 {
        static void setTooltip(View view, CharSequence charSequence) {
            view.setTooltipText(charSequence);
        }
    }

}
