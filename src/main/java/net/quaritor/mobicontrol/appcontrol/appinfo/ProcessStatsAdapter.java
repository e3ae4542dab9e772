package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.ProvidedBy;

/**
 * Samples the CPU use of the running processes: {@link #init()} takes the first sample, each
 * {@link #update()} a new one; the stats hold the use between the last two.
 */
@ProvidedBy(HiddenProcessStatsAdapterProvider.class)
public interface ProcessStatsAdapter {

    void init();

    void update();

    int countStats();

    ProcessStats getStats(int index);
}
