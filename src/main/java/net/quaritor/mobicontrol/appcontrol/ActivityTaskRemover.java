package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.ImplementedBy;

/**
 * Removes a task (its activities) from the recent tasks.
 */
@ImplementedBy(AppTaskRemover.class)
public interface ActivityTaskRemover {

    void removeTask(int taskId) throws ActivityManagerException;
}
