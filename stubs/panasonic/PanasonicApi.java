// Stand-in for Panasonic's device API (a vendor SDK that only Panasonic devices carry), under the name the agent imports: no Panasonic service here, so every call fails.
package panasonic;

import android.os.RemoteException;

public class PanasonicApi {
    /** The battery's serial number, manufacture date, health and charge cycles, as texts. */
    public String[] getBatteryInfo() throws RemoteException {
        throw new RemoteException("No Panasonic service");
    }
}
