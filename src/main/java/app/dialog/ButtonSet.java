/*
 * Names the dialog button layouts. Each constant pairs the string id used when dialog settings are
 * written or read with a button count, and fromString maps an id back to a constant.
 */
package app.dialog;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

public enum ButtonSet {

    /**
     * CUSTOM carries -1 rather than a count, and it is also what fromString returns for ids it
     * does not know.
     */
    OK("ok", 1), YES_NO("yesno", 2), OK_CANCEL("okcancel", 2), CUSTOM("custom", -1);

    /*
    * Ordering of buttons for button set
     */
    public static final Map<DialogResultType, Integer> BUTTON_ORDER = ImmutableMap.of(
            DialogResultType.POSITIVE_BUTTON_CLICKED, 0,
            DialogResultType.NEGATIVE_BUTTON_CLICKED, 1,
            DialogResultType.NEUTRAL_BUTTON_CLICKED, 2);

    private final String id;
    private final int numberOfButtons;

    ButtonSet(String id, int numberOfButtons) {
        this.id = id;
        this.numberOfButtons = numberOfButtons;
    }

    /**
     * A null or unrecognised id, for example "retry", matches no constant and yields CUSTOM.
     */
    public static ButtonSet fromString(String id) {
        for (ButtonSet buttonSet : values()) {
            if (buttonSet.id.equals(id)) {
                return buttonSet;
            }
        }
        return CUSTOM;
    }

    public String getId() {
        return id;
    }

    public int getNumberOfButtons() {
        return numberOfButtons;
    }
}
