/*
 * Lists dialog icon kinds with numeric ids, looked up either by constant name (returning an
 * Optional) or by id.
 */
package app.dialog;

import com.google.common.base.Optional;

import app.util2.Enums;

public enum IconType {

    INFORMATION(1),
    EXCLAMATION(3),
    QUESTION(4),
    ERROR(5),
    NONE(6),
    TEXT_PROMPT(7);

    private final int iconId;

    IconType(int iconId) {
        this.iconId = iconId;
    }

    public static Optional<IconType> forName(String text) {
        return Enums.forName(IconType.class, text);
    }

    /**
     * Ids with no constant, for example 2, fall back to INFORMATION.
     */
    public static IconType fromId(int id) {
        for (IconType icon : values()) {
            if (icon.getId() == id) {
                return icon;
            }
        }
        return INFORMATION;
    }

    public int getId() {
        return iconId;
    }
}
