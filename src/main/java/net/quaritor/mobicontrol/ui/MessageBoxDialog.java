/*
 * Deprecated dialog with a left icon, one message view and one OK button. It can only be built
 * through create, which runs init straight after construction so the views exist before any setter
 * runs. By default the OK button cancels the dialog.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

@Deprecated
public final class MessageBoxDialog extends Dialog {

    /**
     * Kept so that getTitle can return whatever setMessageBoxTitle last set.
     */
    private String title;
    private TextView message;
    private Button btnOk;

    private MessageBoxDialog(final Activity ctx) {
        super(ctx);
    }

    public static MessageBoxDialog create(final Activity ctx) {
        final MessageBoxDialog messageBox = new MessageBoxDialog(ctx);
        messageBox.init();
        return messageBox;
    }

    private void init() {
        // The window feature must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(net.quaritor.mobicontrol.core.R.layout.messagebox_dialog);
        setCancelable(true);
        setMessageBoxTitle(getContext().getString(net.quaritor.mobicontrol.core.R.string.messagebox_title));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, net.quaritor.mobicontrol.core.R.drawable.icon);
        btnOk = (Button) findViewById(net.quaritor.mobicontrol.core.R.id.btnMsgBoxOk);
        // btnOk must be looked up before this call, because the listener is attached to it.
        setOkButton();
        message = (TextView) findViewById(net.quaritor.mobicontrol.core.R.id.txtMsgboxText);
    }

    private void setOkButton() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancel();
            }
        });
    }

    public String getTitle() {
        return title;
    }


    public void setMessage(final String messageText) {
        message.setText(messageText);
    }

    public void setMessageBoxTitle(final String messageBoxTitle) {
        // Sets the window title and stores a copy, so the two cannot drift apart.
        setTitle(messageBoxTitle);
        title = messageBoxTitle;
    }

    public void setOkButtonListener(final View.OnClickListener listener) {
        // Replaces the default listener, so OK no longer cancels the dialog unless the new
        // listener does so itself.
        btnOk.setOnClickListener(listener);
    }
}
