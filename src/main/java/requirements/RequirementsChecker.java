package requirements;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.util2.PermissionNames;

/**
 * Whether the agent meets what the telephony id calls require: the phone state permission. The
 * cellular id sources ask it when the platform answers an id with null, to tell a denied id from
 * an absent one.
 */
public class RequirementsChecker {

    private final Context context;

    @Inject
    public RequirementsChecker(Context context) {
        this.context = context;
    }

    public boolean isSatisfied() {
        return context.checkSelfPermission(PermissionNames.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
