/*
 * Removes a task by id through ActivityManager.getService().removeTask, wrapping a RemoteException
 * from the system service call in an ActivityManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.os.RemoteException;

public class HiddenActivityTaskRemover implements ActivityTaskRemover {
    @Override
    public void removeTask(int taskId) throws ActivityManagerException {
        try {
            ActivityManager.getService().removeTask(taskId);
        } catch (RemoteException e) {
            throw new ActivityManagerException(e);
        }
    }
}
