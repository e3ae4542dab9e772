package agent.messaging;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.UserHandle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent.AgentRestarter;
import app.messagebus.Subscriber;
import app.prefs.AfwPreferences;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.afw.cope.CopeManagedDeviceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CopeServiceBinder extends DeviceAdminServiceBinder {
    private static final Logger logger = LoggerFactory.getLogger(CopeServiceBinder.class);

    private final Context context;
    private final AgentRestarter profileController;

    /**
     * @param context           The application context.
     * @param adminComponent    The admin component.
     * @param dpm               Device Policy Manager instance.
     * @param copeDeviceService The {@link AgentRestarter} used once the service is bound.
     * @param preferences       The {@link AfwPreferences}.
     */
    @Inject
    public CopeServiceBinder(final Context context,
                             @Admin final ComponentName adminComponent,
                             final DevicePolicyManager dpm,
                             final AgentRestarter copeDeviceService,
                             final AfwPreferences preferences) {
        super(adminComponent, dpm, preferences);
        this.context = context;
        this.profileController = copeDeviceService;
    }

    /**
     * Attempts to bind to the service.
     */
    @Override
    public void connect() {
        Optional<UserHandle> user = getTargetUser();
        logger.debug("checking for target user, {}", user);

        if (user.isPresent()) {
            UserHandle userHandle = user.get();
            logger.debug("user: {}", userHandle);

            final Intent intent = new Intent(context, CopeManagedDeviceService.class);
            logger.debug("bind to service with intent: {}", intent);
            bindAdminService(intent, userHandle, binder -> onServiceBound(binder));
        }
    }

    @Override
    protected void onServiceBindingDied() {
        // No operation.
    }

    /**
     * Restart the agent when cope device agent services is bound.
     *
     * @param binder The cope service binder.
     */
    private Void onServiceBound(final IBinder binder) {
        profileController.restartAgent();
        return null;
    }
}
