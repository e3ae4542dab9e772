/*
 * A Guice provider that builds a ManagedConfigurationsSupport from the injected context and the
 * @Admin component. It keeps no cache, so each get call creates a new object.
 */
package garvanix;

import android.content.ComponentName;
import android.content.Context;

import com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport;
import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.admin.Admin;

public class ManagedConfigurationsProvider implements Provider<ManagedConfigurationsSupport> {

    private final Context context;
    private final ComponentName adminComponent;

    @Inject
    public ManagedConfigurationsProvider(Context context, @Admin ComponentName adminComponent) {
        this.context = context;
        this.adminComponent = adminComponent;
    }

    @Override
    public ManagedConfigurationsSupport get() {
        return new ManagedConfigurationsSupport(context, adminComponent);
    }
}
