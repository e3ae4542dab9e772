/*
 * On Oreo and later, replaces saveConfiguration with a call that always reports success and never
 * reaches the WifiManager.
 */
package wifi.proxy;

import android.content.Context;

public class OreoWifiManagerAdapter extends WifiManagerAdapter
{
    OreoWifiManagerAdapter(Context context)
    {
        super(context);
    }

    @Override
    public boolean saveConfiguration()
    {
        return true;
    }
}
