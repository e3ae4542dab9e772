/*
 * Declares persistence for schedules and their installables: pending marks, storing, success or
 * failure outcomes, existence checks and removal.
 */
package app.schedule;

public interface InstallStorage {
    
    void markPending(String id);
    
    void store(Schedule schedule);
    
    void onSuccess(Schedule schedule, Installable installable);
    
    void onFailure(Schedule schedule, Installable installable);
    
    boolean exists(String scheduleId);
    
    void remove(String scheduleId);
}
