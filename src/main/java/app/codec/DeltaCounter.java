/*
 * Measures the time between successive update calls using readings from the injected TimeSource;
 * both accessors are synchronized, so getDelta never sees a half-finished update.
 */
package app.codec;

import com.google.inject.Inject;

import app.util2.TimeSource;

public class DeltaCounter {
    private final TimeSource clock;
    private long delta;
    private long lastSample;

    @Inject
    public DeltaCounter(TimeSource timeSource) {
        this.clock = timeSource;
        this.lastSample = 0L;
        this.delta = 0L;
    }

    public synchronized long getDelta() {
        return this.delta;
    }

    /**
     * The first call, with lastSample still 0, reports 0; readings of 1000 then 1250 return 250. A
     * clock reading of 0 is later treated as if there were no earlier sample.
     */
    public synchronized long update() {
        long nextTime = this.clock.getUpperBound();
        if (0 == this.lastSample) {
            this.delta = 0L;
        } else {
            this.delta = nextTime - this.lastSample;
        }
        this.lastSample = nextTime;
        return this.delta;
    }
}
