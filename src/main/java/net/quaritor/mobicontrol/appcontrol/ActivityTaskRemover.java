package net.quaritor.mobicontrol.appcontrol;

/**
 * Removes a task (its activities) from the recent tasks.
 */
public interface ActivityTaskRemover {

    void removeTask(int taskId) throws ActivityManagerException;
}
