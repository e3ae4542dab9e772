/*
 * Result handed to a dialog callback. It wraps the result type, the params the dialog was shown
 * with, and the script-side dialog id. Its getters derive the button index, label and dismissed,
 * OK and timed-out flags from the result type and the button set. Subclasses override
 * getButtonLabel, and the script getter goes through that method so the override applies.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.ButtonSet;
import app.dialog.MessageBoxParams;

import jscallback.CallbackArgument;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

abstract class BaseDialogResultHostObject extends BaseHostObject implements CallbackArgument {

    public static final String JAVASCRIPT_CLASS_NAME = "DialogResult";
    private static final String OK_STRING = "OK";

    protected final MessageBoxParams params;
    final DialogResultType resultType;
    private final int id;

    BaseDialogResultHostObject(final DialogResultType resultType, final MessageBoxParams params, final int id) {
        super(JAVASCRIPT_CLASS_NAME);
        this.resultType = resultType;
        this.params = params;
        this.id = id;
    }

    @JavaScriptGetter
    public Integer getButtonIndex() {
        ButtonSet buttons = params.getButtons();
        // Custom dialogs count their choices, while preset button sets report their own button
        // count.
        int numberOfButtons = buttons == ButtonSet.CUSTOM ? params.getChoices().size() : buttons.getNumberOfButtons();
        // Turns the button order into an index counted from the other end. For example, three
        // choices and an order value of 0 give index 2. Any result other than the three click
        // types gives null.
        return resultType == DialogResultType.POSITIVE_BUTTON_CLICKED
                || resultType == DialogResultType.NEUTRAL_BUTTON_CLICKED
                || resultType == DialogResultType.NEGATIVE_BUTTON_CLICKED
                ? numberOfButtons - ButtonSet.BUTTON_ORDER.get(resultType) - 1 : null;
    }

    public String getButtonLabel() {
        // Custom dialogs with choices return the label at the clicked index, or null when no
        // button was clicked.
        if (params.getButtons() == ButtonSet.CUSTOM && !params.getChoices().isEmpty()) {
            final Integer buttonIndex = getButtonIndex();

            return buttonIndex == null ? null : params.getChoices().get(buttonIndex);
        }
        // Other dialogs report "OK" only when isOkButton is true, and null otherwise.
        return isOkButton() ? OK_STRING : null;
    }

    @JavaScriptGetter("buttonLabel")
    public String getButtonLabelJavascriptFunction() {
        return getButtonLabel();
    }

    @JavaScriptGetter("dialogId")
    public int getId() {
        return id;
    }

    /**
     * Evaluate whether the dialog was closed without a button being clicked.
     *
     * @return True if no button was clicked (timed out or user hit back),
     * False if the {@link BaseDialogResultHostObject} represents the result of a button click
     */
    @JavaScriptGetter("isDismissed")
    public boolean isDismissed() {
        // Any result type other than the three button clicks counts as dismissed, including a
        // timeout.
        return resultType != DialogResultType.POSITIVE_BUTTON_CLICKED
                && resultType != DialogResultType.NEGATIVE_BUTTON_CLICKED
                && resultType != DialogResultType.NEUTRAL_BUTTON_CLICKED;
    }

    @JavaScriptGetter("isOkButton")
    public boolean isOkButton() {
        // True only for a positive click on an OK or OK_CANCEL dialog.
        return (params.getButtons() == ButtonSet.OK || params.getButtons() == ButtonSet.OK_CANCEL)
                && (resultType == DialogResultType.POSITIVE_BUTTON_CLICKED);
    }

    @JavaScriptGetter("isTimedOut")
    public boolean isTimedOut() {
        return resultType == DialogResultType.DIALOG_DECISION_TIMED_OUT;
    }
}
