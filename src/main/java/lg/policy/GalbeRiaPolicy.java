/*
 * Wraps the remote LG service obtained through LgService.getInstance, with getters and setters for
 * Bluetooth permission, mock locations, enforced GPS and Wi-Fi security level. Each method
 * forwards straight to the matching remote call. On RemoteException it logs under one tag and
 * rethrows the error wrapped in WrappedErrorException, so callers handle one checked type. Integer
 * values pass through unchanged, with no range check here.
 */
package lg.policy;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.inject.Inject;

import lg.service.LgService;

import errors3.WrappedErrorException;

public class GalbeRiaPolicy {
    private final LgService lgService;

    @Inject
    public GalbeRiaPolicy(Context context) {
        // Only the LgService holder is kept; the remote interface is fetched through getService on
        // every call rather than stored.
        lgService = LgService.getInstance(context);
    }

    /**
     * Returns the raw int the service reports.
     */
    public int getAllowBluetooth() throws WrappedErrorException {
        try {
            return lgService.getService().mdm10getAllowBluetooth();
        } catch (RemoteException e) {
            // The message names class and remote method, e.g.
            // "[GalbeRiaPolicy][mdm10getAllowBluetooth] Err: " followed by the exception's string
            // form.
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm10getAllowBluetooth] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    /**
     * The state is forwarded as given; an invalid value is left for the service to reject.
     */
    public void setAllowBluetooth(int bluetoothState) throws WrappedErrorException {
        try {
            lgService.getService().mdm10setAllowBluetooth(bluetoothState);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm10setAllowBluetooth] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    public boolean getAllowMockLocation() throws WrappedErrorException {
        try {
            return lgService.getService().mdm20getAllowMockLocation();
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm20getAllowMockLocation] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    public boolean getEnforceGpsLocationEnabled() throws WrappedErrorException {
        try {
            return lgService.getService().mdm20getEnforceGPSLocationEnabled();
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm20getEnforceGPSLocationEnabled] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    public int getWifiSecurityLevel() throws WrappedErrorException {
        try {
            return lgService.getService().mdm20getWiFiSecurityLevel();
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm20getWiFiSecurityLevel] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    public void setAllowMockLocation(boolean value) throws WrappedErrorException {
        try {
            lgService.getService().mdm20setAllowMockLocation(value);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm20setAllowMockLocation] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    public void setEnforceGpsLocationEnabled(boolean value) throws WrappedErrorException {
        try {
            lgService.getService().mdm20setEnforceGPSLocationEnabled(value);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm20setEnforceGPSLocationEnabled] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

    /**
     * As with the Bluetooth setter, the level is forwarded unvalidated.
     */
    public void setWifiSecurityLevel(int value) throws WrappedErrorException {
        try {
            lgService.getService().mdm20setWiFiSecurityLevel(value);
        } catch (RemoteException e) {
            Log.e("example-lg-service", String.format("[GalbeRiaPolicy][mdm20setWiFiSecurityLevel] Err: %s", e));
            throw new WrappedErrorException(e);
        }
    }

}
