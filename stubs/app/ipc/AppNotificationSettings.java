// Stand-in for the app notification settings interface of the agent's MDM plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports; only the members the agent calls.
package app.ipc;

import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.mdmproxy.lava.notification.NotificationPackageInfo;

public interface AppNotificationSettings {
    void setPackageSettings(List<NotificationPackageInfo> packages) throws RemoteException;

    void setAllPackagesBlocked(boolean blocked) throws RemoteException;
}
