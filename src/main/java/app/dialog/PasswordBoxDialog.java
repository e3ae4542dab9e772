/*
 * Modal dialog that launches the same intent action as the login box but with the extra "login"
 * set to false, so the receiving activity can tell the two requests apart.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.modalactivity.IntentModalDialog;

public class PasswordBoxDialog extends IntentModalDialog {

    @Inject
    public PasswordBoxDialog(ModalDialogManager manager, Context context) {
        super(manager, context, buildPasswordBoxIntent(context));
    }

    public static Intent buildPasswordBoxIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".DISPLAY_LOGIN_PASSWORD_BOX");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This false value is the only difference from LoginPasswordDialog.buildLoginIntent.
        intent.putExtra("login", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
