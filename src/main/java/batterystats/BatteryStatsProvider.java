package batterystats;

import android.content.Context;
import android.os.RemoteException;

import net.quaritor.mobicontrol.syvetro.batterystats.BatteryStatsInfo;

import syvetro.SyveTroService;

public class BatteryStatsProvider {

    private SyveTroService manager;

    public BatteryStatsProvider(Context context) {
        manager = SyveTroService.getInstance(context);
    }

    /**
     * Goes through the SyveTro service instance obtained at construction. Remote failures
     * propagate as RemoteException.
     */
    public BatteryStatsInfo getBatteryStats() throws RemoteException{
        return manager.getService().getBatteryStatsInfo();
    }
}
