package net.quaritor.mobicontrol.ui.menu.badges;

import java.text.NumberFormat;

/**
 * The text that a badge shows for a count: the number written in the user's locale. Written from
 * its callers (MainActivity shows any count but zero through it; UiJavaModule binds it).
 */
public class BadgeFormatter {

    public String formatBadgeValue(int value) {
        return NumberFormat.getIntegerInstance().format(value);
    }
}
