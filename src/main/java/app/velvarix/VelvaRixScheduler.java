/*
 * Schedules or cancels deferred managed Google Play account work.
 */
package app.velvarix;

public interface VelvaRixScheduler {


    void scheduleAccountReset(String tokenFetchUrl);

    void cancelAccountWork();

    void schedulePendingAction();

}
