/*
 * Starts and stops the agent's foreground service for doze exemption by sending it intents whose
 * action strings select the doze-exemption start or stop path. The enabled flag records only the
 * last enable or disable call, not whether the service is actually running. isServiceRunning asks
 * the ActivityManager so that a stop intent is sent only to a running service. Subclasses reuse
 * the protected start, stop and running-check helpers and decide when to call them.
 */
package foregroundservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.foregroundservice.ForegroundService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the doze exemption action of the agent 'ForegroundService'.
 */
public class DozeExemptionForegroundService implements ForegroundServiceController {

     private static final Logger LOGGER = LoggerFactory.getLogger(DozeExemptionForegroundService.class);

     private final Context context;

     /**
      * Set by the start and stop helpers and returned by isEnabled, so it reflects the last
      * request even if the service failed to start or was later killed.
      */
     protected boolean enabled;

     @Inject
     public DozeExemptionForegroundService(final Context context) {
         this.context = context;
     }

     @Override
     public void enable() {
         startDozeExemptionService();
     }

     @Override
     public boolean isEnabled() {
         return enabled;
     }

     @Override
     public void stop() {

     }

     @Override
     public void start() {

     }

     @Override
     public void disable() {
         stopDozeExemptionService();
     }

    /**
      * Method for verifying if this service is running or not
      *
      * @return true if service is running or the activity manager is unavailable, else false
      */
     protected boolean isServiceRunning() {
         ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         // Without an ActivityManager the check cannot be made, so it answers true and the stop
         // intent is still sent rather than silently skipped.
         if(manager == null) {
             return true;
         }
         String serviceName = ForegroundService.class.getName();

         // A limit of Integer.MAX_VALUE asks for every running service, so a match is not missed
         // because of a short list.
         for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
             if (serviceName.equals(service.service.getClassName())) {
                 return true;
             }
         }
         return false;
     }


     /**
      * Method for starting this service
      */
     protected void startDozeExemptionService() {
         LOGGER.debug("Starting action");
         // The flag is set before the intent is sent, so it reads true even if the start call
         // throws.
         enabled = true;
         Intent i = new Intent(context, ForegroundService.class);
         i.setAction("net.quaritor.mobicontrol.foregroundservice.action.startforeground_dozeexemption");
         // ContextCompat uses startForegroundService on API 26 and above and plain startService
         // below, so one call covers both.
         ContextCompat.startForegroundService(context, i);
     }

     /**
      * Method for stopping toggle service
      */
     protected void stopDozeExemptionService() {
         LOGGER.debug("Stopping action");
         // Cleared first, so isEnabled reads false even when no stop intent is sent because the
         // service is not running.
         enabled = false;
         if (isServiceRunning()) {
             Intent intent = new Intent(context, ForegroundService.class);
             intent.setAction("net.quaritor.mobicontrol.foregroundservice.action.stopforeground_dozeexemption");
             // startService can throw, for example when background start is not allowed, so the
             // failure is logged and the disable still completes.
             try {
                 context.startService(intent);
             } catch (Exception e) {
                 LOGGER.warn("Exception: ", e);
             }
         }
     }
}
