/*
 * Supplies the injector with an AndroidForWorkAccountSupport built from the injected context and
 * the component carrying the Admin qualifier. Each get builds a new object, and CoreModule binds
 * this provider in singleton scope, so one injector reuses a single result.
 */
package garvanix;

import android.content.ComponentName;
import android.content.Context;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.admin.Admin;

public class AfwAccountSupportProvider implements Provider<AndroidForWorkAccountSupport> {

    private final Context context;
    /**
     * Whatever ComponentName is bound with the Admin qualifier; the account support library is
     * tied to this component.
     */
    private final ComponentName adminComponent;

    @Inject
    public AfwAccountSupportProvider(Context context, @Admin ComponentName adminComponent) {
        this.context = context;
        this.adminComponent = adminComponent;
    }

    @Override
    public AndroidForWorkAccountSupport get() {
        return new AndroidForWorkAccountSupport(context, adminComponent);
    }
}
