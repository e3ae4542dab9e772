package foregroundservice;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.foregroundservice.ForegroundService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller below Android 6, which has no doze: while enabled, the agent runs in foreground
 * mode through its ForegroundService, started and stopped with the plain foreground actions.
 */
public class DefaultForegroundServiceController implements ForegroundServiceController {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultForegroundServiceController.class);

    private final Context context;

    /**
     * The last request, as the other controllers keep it.
     */
    private boolean enabled;

    @Inject
    public DefaultForegroundServiceController(final Context context) {
        this.context = context;
    }

    @Override
    public void enable() {
        enabled = true;
        start();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void stop() {
        send(ForegroundService.STOPFOREGROUND_ACTION);
    }

    @Override
    public void start() {
        send(ForegroundService.STARTFOREGROUND_ACTION);
    }

    @Override
    public void disable() {
        enabled = false;
        stop();
    }

    private void send(final String action) {
        LOGGER.debug("{}", action);
        try {
            context.startService(new Intent(context, ForegroundService.class).setAction(action));
        } catch (RuntimeException e) {
            LOGGER.warn("Foreground service not reached", e);
        }
    }
}
