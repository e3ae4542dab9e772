/*
 * Asks for a credential storage password and enables OK only once it has at least
 * MIN_PASSWORD_LENGTH characters. A text watcher on the password field switches the button and a
 * warning label on every edit. The activity can also supply an indeterminate "unlocking" progress
 * dialog through the legacy onCreateDialog id DLG_WAITING.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.core.dialog.SafeProgressDialog;

public class CredentialStoragePasswordActivity extends BaseFragmentActivity {

    private static final int DLG_WAITING = 1;
    private static final int MIN_PASSWORD_LENGTH = 8;
    private Button okButton;
    private TextView passwordWarning;

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only DLG_WAITING is handled here; any other id goes to the framework default.
        if (id == DLG_WAITING) {
            SafeProgressDialog dlg = new SafeProgressDialog(this);
            dlg.setIndeterminate(true);
            dlg.setMessage(getString(R.string.unlocking_credential_storage));
            return dlg.getSystemDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.credential_storage_password_dialog);
        okButton = (Button) findViewById(R.id.cs_ok_btn);
        // Stays disabled until the first edit, because the watcher only acts after a change.
        okButton.setEnabled(false);
        TextView passwordLabel = (TextView) this.findViewById(R.id.txt_password_label);
        EditText passwordEditText = (EditText) findViewById(R.id.txtPassword);
        // The watcher is a field initialised when the object is built, so it already exists here.
        // It uses okButton and passwordWarning, which are assigned in this method before any text
        // can change.
        passwordEditText.addTextChangedListener(passwordValidator);
        passwordWarning = (TextView) findViewById(R.id.cs_password_warning);

        setTitle(R.string.credential_storage_password_title);
        passwordLabel.setText(R.string.credential_storage_password_label);
    }

    private final TextWatcher passwordValidator = new TextWatcher() {

        private boolean isPasswordValid(final CharSequence s) {
            // Counts characters, so a 7-character entry is too short and 8 is enough.
            return s.length() >= MIN_PASSWORD_LENGTH;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            final boolean isPasswordValid = isPasswordValid(s.toString());
            okButton.setEnabled(isPasswordValid);
            // Hides the warning exactly when the password is long enough, so the button state and
            // the warning always match.
            passwordWarning.setVisibility(isPasswordValid ? View.GONE : View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            //Do Nothing
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            //Do Nothing
        }
    };
}
