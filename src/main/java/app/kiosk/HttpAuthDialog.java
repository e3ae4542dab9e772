/*
 * Collects a user name and password for a WebView HTTP authentication request and answers its
 * HttpAuthHandler. The proceeded flag links the buttons to the dismiss listener. Sign-in sends the
 * credentials and marks the request answered. Every other way of closing the dialog, including
 * cancel and back, reaches the dismiss listener, which cancels the request once.
 */
package app.kiosk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.Button;
import android.widget.EditText;

import net.quaritor.mobicontrol.core.R;

/**
 * Dialog to prompt user for User name and Password for basic web http authentication.
 */
public class HttpAuthDialog extends Dialog {
    private final HttpAuthHandler authHandler;
    private final EditText nameField;
    private final EditText passwordField;
    private boolean proceeded;

    public HttpAuthDialog(final Context context, final HttpAuthHandler authHandler,
                           final String host, final String realm) {
        super(context);
        this.authHandler = authHandler;

        setContentView(R.layout.lockdown_http_auth_dialog);
        // The title string is formatted with the host and realm from the challenge.
        setTitle(context.getString(R.string.http_auth_title, host, realm));
        nameField = (EditText) findViewById(R.id.edit_http_auth_name);
        passwordField = (EditText) findViewById(R.id.edit_http_auth_password);

        Button btnConfirm = (Button) findViewById(R.id.btn_http_auth_signin);
        final Button btnCancel = (Button) findViewById(R.id.btn_http_auth_cancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (authHandler != null) {
                    authHandler.proceed(nameField.getText().toString(), passwordField.getText().toString());
                }
                // Set before dismiss() so that the dismiss listener does not also cancel a request
                // that was just answered.
                proceeded = true;
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (!proceeded) {
                    authHandler.cancel();
                    // Marking the request answered stops a repeated dismiss from cancelling the
                    // handler a second time.
                    proceeded = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
