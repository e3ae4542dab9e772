package net.quaritor.mobicontrol.core;

import android.os.StrictMode;

import com.google.inject.Singleton;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Singleton
@Subscriber
public class StrictModeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(StrictModeManager.class);

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.pre_startup")})
    public void suppressDetectFileUriExposure() {

        try {
            LOGGER.info("Disabling disableDeathOnFileUriExposure start");
            // The method is looked up reflectively and invoked with a null receiver because it is
            // static. Any failure, including the method not being found, is caught by the broad
            // catch and only logged, so startup carries on.
            final Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            LOGGER.info("Disabling disableDeathOnFileUriExposure done");
            method.invoke(null);
        } catch (Exception e) {
            LOGGER.error("Exception", e);
        }
    }

}
