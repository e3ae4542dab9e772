/*
 * Enumerates remote control APIs, each with a numeric id and a display label; ids are distinct,
 * but VIRTUAL_DISPLAY and ANDROID_RC_PLUS share the label "RC+". RcConfiguration substitutes NONE,
 * with id 0, when RC is not safe.
 */
package app.policy;

import com.google.common.base.Optional;

import app.util2.Enums;

import java.util.Arrays;
import java.util.List;

/**
 * Known and supported Remote Control (RC) APIs
 */
public enum RcApi {
    NONE(0, "No RC"),
    SAMSUNG_RC_V1(810, "RC1"),
    ANDROID_RC_PLUS(811, "RC+"),
    VIRTUAL_DISPLAY(812, "RC+"),
    ANDROID_MEDIA_PROJECTION(813, "Remote View"),
    SONY_DEVICE_CONTROL(814, "Sony RC"),
    ZEBRA_RC(815, "Zebra RC");

    private final int id;
    private final String displayString;

    RcApi(int id, String displayString) {
        this.id = id;
        this.displayString = displayString;
    }

    /**
     * Lists the constants by hand in declaration order, so a new constant appears here only if it
     * is added to this list.
     */
    public static List<RcApi> all() {
        return Arrays.asList(NONE, SAMSUNG_RC_V1, ANDROID_RC_PLUS,
                VIRTUAL_DISPLAY, ANDROID_MEDIA_PROJECTION, SONY_DEVICE_CONTROL, ZEBRA_RC);
    }

    /**
     * Matches the constant name, not the numeric id or the display label.
     */
    public static Optional<RcApi> forName(String name) {
        return Enums.forName(RcApi.class, name);
    }

    public String getDisplayString() {
        return displayString;
    }

    public int getRcId() {
        return id;
    }

    @Override
    public String toString() {
        return "RcApi{"
                + "id="
                + id
                + ", displayString='"
                + displayString
                + '\''
                + '}';
    }
}
