package app.schedule;

/**
 * The listener that a schedule is installed with: told at each run of the schedule, and once
 * when the schedule is removed.
 */
public interface Installable {

    void onTriggered();

    void onRemoved();
}
