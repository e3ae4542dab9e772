/*
 * Modal dialog that shows the login box by launching an activity intent whose action is the app's
 * package name plus a fixed suffix, with the extra "login" set to true.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.modalactivity.IntentModalDialog;

public class LoginPasswordDialog extends IntentModalDialog {

    @Inject
    public LoginPasswordDialog(ModalDialogManager manager, Context context) {
        super(manager, context, buildLoginIntent(context));
    }

    public static Intent buildLoginIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".DISPLAY_LOGIN_PASSWORD_BOX");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("login", true);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity Context such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
