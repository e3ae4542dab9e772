/*
 * Worker contract whose implementation each module chooses: ResourceLock by default,
 * WakeLockKeeper from Android Q.
 */
package app.migration;

public interface MigrationWorker {
    void process();

    void release();
}
