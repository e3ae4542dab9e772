package net.quaritor.mobicontrol.afw.certified;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The component that the Android Management API environment is prepared with, to tell the agent
 * about the work account's setup. Nothing binds to it but that environment; it takes no calls.
 */
public class AccountSetupNotificationReceiver extends Service {
    private static final Logger LOG = LoggerFactory.getLogger(AccountSetupNotificationReceiver.class);

    @Override
    public IBinder onBind(Intent intent) {
        LOG.debug("account setup notification: {}", intent);
        return null;
    }
}
