/*
 * Extends the doze-exemption controller with start and stop calls that send the plain start or
 * stop foreground actions to the same ForegroundService. Enable and disable are inherited
 * unchanged, so the doze-exemption path and this plain path are driven separately and neither
 * changes the enabled flag set by the other.
 */
package foregroundservice;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import javax.inject.Inject;

import net.quaritor.mobicontrol.foregroundservice.ForegroundService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller that additionally starts and stops the agent ForegroundService
 */
public class ForegroundServiceLegacyController extends DozeExemptionForegroundService {

    /**
     * The parent keeps its own context private, so the same injected context is stored again here
     * for building intents.
     */
    private final Context context;

    private static final Logger LOGGER = LoggerFactory.getLogger(ForegroundServiceLegacyController.class);

    @Inject
    public ForegroundServiceLegacyController(final Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Method for stopping this service
     */
    @Override
    public void stop() {
        LOGGER.debug("stop foreground service");
        // The running check and the logged exception follow the same pattern as the parent's stop
        // helper.
        if (isServiceRunning()) {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.setAction("net.quaritor.mobicontrol.foregroundservice.action.stopforeground");
            try {
                context.startService(intent);
            } catch (Exception e) {
                LOGGER.warn("Exception: ", e);
            }
        }
    }

    /**
     * Method for starting this service
     */
    @Override
    public void start() {
        LOGGER.debug("start foreground service");
        Intent i = new Intent(context, ForegroundService.class);
        i.setAction("net.quaritor.mobicontrol.foregroundservice.action.startforeground");
        // Unlike the parent's start helper, this does not set the enabled flag.
        ContextCompat.startForegroundService(context, i);
    }

}
