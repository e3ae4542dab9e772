// Stand-in for the app notification settings service of the agent's MDM plug-in (an outside app that only devices with
// the plug-in carry), under the name the agent imports; only the members the agent calls. It keeps, in memory, the flag
// each package's settings parcel carries and the all-packages block.
package app.ipc;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.mdmproxy.lava.notification.NotificationPackageInfo;

@Singleton
public class AppNotificationSettings {
    private final Map<String, Boolean> packageSettings = new ConcurrentHashMap<>();
    private volatile boolean allPackagesBlocked;

    public void setPackageSettings(List<NotificationPackageInfo> packages) throws RemoteException {
        for (NotificationPackageInfo info : packages) {
            // The plug-in reads what the parcel carries: the package name, then one byte.
            Parcel parcel = Parcel.obtain();
            try {
                info.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                packageSettings.put(parcel.readString(), parcel.readByte() != 0);
            } finally {
                parcel.recycle();
            }
        }
    }

    public void setAllPackagesBlocked(boolean blocked) throws RemoteException {
        allPackagesBlocked = blocked;
    }
}
