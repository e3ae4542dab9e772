package net.quaritor.mobicontrol.ui.core.dialog;

import android.content.DialogInterface;

/**
 * One button of a dialog: which button it is (DialogInterface.BUTTON_*), its text, its click
 * listener and its text colour (-1 keeps the layout's colour).
 */
public final class SafeDialogButton {
    private final int color;
    private final int which;
    private final CharSequence text;
    private final DialogInterface.OnClickListener listener;

    public SafeDialogButton(int color, int which, CharSequence text, DialogInterface.OnClickListener listener) {
        this.color = color;
        this.which = which;
        this.text = text;
        this.listener = listener;
    }

    public SafeDialogButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        this(-1, which, text, listener);
    }

    public int getColor() {
        return color;
    }

    public int getWhich() {
        return which;
    }

    public CharSequence getText() {
        return text;
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }
}
