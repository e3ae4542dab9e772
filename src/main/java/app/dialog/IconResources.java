/*
 * Maps each icon kind to the drawable resource shown for it in a dialog. The map is filled once in
 * a static initializer and read through one static lookup, and the class cannot be instantiated.
 */
package app.dialog;

import java.util.EnumMap;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;

public final class IconResources {

    private static final EnumMap<IconType,Integer> ICON_RESOURCES = new EnumMap<IconType,Integer>(IconType.class);

    static {
        ICON_RESOURCES.put(IconType.INFORMATION, R.drawable.ic_alert_dialog_info);
        ICON_RESOURCES.put(IconType.EXCLAMATION, R.drawable.ic_alert_dialog_warning);
        ICON_RESOURCES.put(IconType.QUESTION, R.drawable.ic_alert_dialog_help);
        ICON_RESOURCES.put(IconType.ERROR, R.drawable.ic_alert_dialog_has_error);
        ICON_RESOURCES.put(IconType.TEXT_PROMPT, R.drawable.ic_alert_dialog_text_prompt);
    }

    private IconResources() {
        throw new UnsupportedOperationException("This class should never be instantiated");
    }

    /**
     * IconType.NONE has no entry, so its lookup gives null, which is passed to the not-null check
     * before unboxing.
     */
    public static int getIconResId(final IconType icon) {
        Integer resId = ICON_RESOURCES.get(icon);
        Preconditions.checkNotNull(resId);

        return resId;
    }

}
