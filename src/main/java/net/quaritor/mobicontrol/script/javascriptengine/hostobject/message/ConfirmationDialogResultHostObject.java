/*
 * Result for confirmation dialogs that adds YES, NO and CANCEL labels and flags on top of the base
 * result. getButtonLabel checks yes, then no, then cancel, each tied to one button set and one
 * result type. It falls back to the base label, which is a custom choice or "OK".
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.ButtonSet;
import app.dialog.MessageBoxParams;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

public class ConfirmationDialogResultHostObject extends BaseDialogResultHostObject {

    private static final String YES_STRING = "YES";
    private static final String NO_STRING = "NO";
    private static final String CANCEL_STRING = "CANCEL";

    ConfirmationDialogResultHostObject(final DialogResultType resultType, final MessageBoxParams params, final int id) {
        super(resultType, params, id);
    }

    @Override
    public String getButtonLabel() {
        if (isYesButton()) {
            return YES_STRING;
        } else if (isNoButton()) {
            return NO_STRING;
        } else if (isCancelButton()) {
            return CANCEL_STRING;
        }
        return super.getButtonLabel();
    }

    @JavaScriptGetter("isCancelButton")
    public boolean isCancelButton() {
        // A negative click is "CANCEL" only on OK_CANCEL dialogs; on YES_NO dialogs the same click
        // is "NO".
        return params.getButtons() == ButtonSet.OK_CANCEL && resultType == DialogResultType.NEGATIVE_BUTTON_CLICKED;
    }

    @JavaScriptGetter("isNoButton")
    public boolean isNoButton() {
        return params.getButtons() == ButtonSet.YES_NO && resultType == DialogResultType.NEGATIVE_BUTTON_CLICKED;
    }

    @JavaScriptGetter("isYesButton")
    public boolean isYesButton() {
        // A positive click on an OK_CANCEL dialog is not a yes, and falls through to the base "OK"
        // label.
        return params.getButtons() == ButtonSet.YES_NO && resultType == DialogResultType.POSITIVE_BUTTON_CLICKED;
    }
}
