/*
 * Sends proxy settings to SyveTroService for a single Wi-Fi configuration or for the global proxy.
 * The service handle is fetched once in the constructor, and each call asks it for the remote
 * interface at call time.
 */
package wifi.proxy;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.RemoteException;
import android.util.Log;

import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

import syvetro.SyveTroService;

import app.exceptions2.AuthException;

/**
 * Sends proxy calls through SyveTroService. A RemoteException is logged and rethrown as
 * AuthException, with the original as its cause.
 */
public class WifiServiceProxy
{
    /**
     * Shared handle obtained through getInstance, used by both methods.
     */
    private final SyveTroService services;

    public WifiServiceProxy(Context context)
    {
        services = SyveTroService.getInstance(context);
    }

    /**
     * Returns the configuration that comes back from the remote service, which may not be the
     * object passed in.
     */
    public WifiConfiguration setWifiConfigurationProxy(WifiConfiguration config, WifiProxySettingsInfo proxySettings) throws AuthException
    {
        try
        {
            return services.getService().applyProxySettings(config, proxySettings);
        }
        catch (RemoteException e)
        {
            Log.d("mdm-service", String.format("[%s][setWifiConfiguration] Err: %s", getClass(), e));
            throw new AuthException(e);
        }
    }

    /**
     * Sets the device-wide proxy rather than the proxy of one network, and returns nothing when it
     * succeeds.
     */
    public void setGlobalProxy(WifiProxySettingsInfo proxySettings) throws AuthException
    {
        try
        {
            services.getService().setGlobalProxy(proxySettings);
        }
        catch (RemoteException e)
        {
            Log.d("mdm-service", String.format("[%s][setWifiConfiguration] Err: %s", getClass(), e));
            throw new AuthException(e);
        }
    }
}
