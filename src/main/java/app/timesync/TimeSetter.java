/*
 * Single-method abstraction for setting the system wall clock, given in milliseconds.
 */
package app.timesync;

public interface TimeSetter {

    void setTime(long currentTimeMs);
}
