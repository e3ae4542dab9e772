/*
 * Turns the soft keyboard's Go action in a text field into a click on a given button.
 * onEditorAction checks the action id, hides the keyboard through the input method service using
 * the field's window token, then calls performClick.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Handle a user pressing IME 'Go' key on soft keyboard,
 * close soft keyboard, and push the button.
 */
class ImeDoneListener implements TextView.OnEditorActionListener {
    private final Button button;
    private final Context context;


    ImeDoneListener(final Context context, final Button button) {
        this.context = context;
        this.button = button;
    }

    private void hideKeyboard(final IBinder applicationWindowToken) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            hideKeyboard(v.getApplicationWindowToken());
            button.performClick();
        }

        // True is returned for every action id, so other editor actions are also reported as
        // handled and get no default handling.
        return true;
    }
}
