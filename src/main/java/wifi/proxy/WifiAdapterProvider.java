/*
 * Creates a new WifiAdapter on each get call, choosing the Oreo adapter or the base adapter by the
 * running API level.
 */
package wifi.proxy;

import android.content.Context;
import android.os.Build;

import javax.inject.Provider;

import device.control.AndroidVersion;

public class WifiAdapterProvider implements Provider<WifiAdapter>
{
    private final Context context;

    public WifiAdapterProvider(Context context)
    {
        this.context = context;
    }

    @Override
    public WifiAdapter get()
    {
        // Compared with the OREO API level, so Oreo itself gets the Oreo adapter.
        final boolean isOreoOrHigher = Build.VERSION.SDK_INT >= AndroidVersion.OREO.getApiLevel();

        return isOreoOrHigher ? new OreoWifiManagerAdapter(context) : new WifiManagerAdapter(context);
    }
}
