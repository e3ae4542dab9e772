package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

/**
 * How a message box or modal dialog ended: one of its three buttons, dismissed (back key or a
 * dismiss message), timed out, or unknown (an activity result other than OK or CANCELED).
 */
public enum DialogResultType {
    POSITIVE_BUTTON_CLICKED,
    NEGATIVE_BUTTON_CLICKED,
    NEUTRAL_BUTTON_CLICKED,
    DIALOG_DISMISSED,
    DIALOG_DECISION_TIMED_OUT,
    RESULT_UNKNOWN
}
