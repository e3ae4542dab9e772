/*
 * BatteryOptimizationController that edits the power save whitelist through the deviceidle system
 * service binder and reads the state back from PowerManager. Add and remove each fetch the service
 * fresh. A RemoteException is logged on removal but rethrown as BatteryOptimizationException on
 * add.
 */
package app.battery;

import android.content.Context;
import android.os.IDeviceIdleController;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the power save whitelist through the device idle controller system service.
 */
public class StockBatteryOptimizationController implements BatteryOptimizationController {
    private static final Logger LOG =
            LoggerFactory.getLogger(StockBatteryOptimizationController.class);
    private final Context context;

    @Inject
    public StockBatteryOptimizationController(Context context) {
        this.context = context;
    }


    private static IDeviceIdleController getDeviceIdleController() {
        // Looked up on every call instead of cached; asInterface wraps the fetched binder as an
        // IDeviceIdleController.
        return IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
    }

    @Override
    public void removeFromWhitelist(String packageName) {
        try {
            getDeviceIdleController().removePowerSaveWhitelistApp(packageName);
        } catch (RemoteException e) {
            LOG.error("Could not stop excluding {} from battery optimization", packageName, e);
        }
    }

    @Override
    public boolean isWhitelisted(String packageName) {
        // Reads the state from PowerManager rather than deviceidle, fetching that service on each
        // call.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(packageName);
    }

    @Override
    public void addToWhitelist(String packageName) throws BatteryOptimizationException {
        try {
            getDeviceIdleController().addPowerSaveWhitelistApp(packageName);
        } catch (RemoteException e) {
            // The same message is logged and used for the exception, which keeps the
            // RemoteException as its cause.
            String errorMessage =
                    String.format("Could not start excluding %s battery optimization", packageName);
            LOG.error(errorMessage);
            throw new BatteryOptimizationException(errorMessage, e);
        }
    }
}
