// Stand-in for the device service of the enterprise plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports: no plug-in here, so every call fails.
package remote;

import android.os.RemoteException;

public class RemoteDeviceService {
    public void setBootAnimation(String filePath) throws RemoteException {
        throw new RemoteException("No device service");
    }

    public void setBootAnimationLegacy(String filePath) throws RemoteException {
        throw new RemoteException("No device service");
    }
}
