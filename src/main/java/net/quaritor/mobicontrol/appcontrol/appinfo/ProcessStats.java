package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * The CPU use of one process between two samples: user and system time, and the time elapsed.
 */
public class ProcessStats {

    private final int pid;
    private final String name;
    private final int relUtime;
    private final int relStime;
    private final int relTime;
    private final boolean working;

    public ProcessStats(final int pid, final String name, final int relUtime, final int relStime,
                        final int relTime, final boolean working) {
        this.pid = pid;
        this.name = name;
        this.relUtime = relUtime;
        this.relStime = relStime;
        this.relTime = relTime;
        this.working = working;
    }

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public int getRelUtime() {
        return relUtime;
    }

    public int getRelStime() {
        return relStime;
    }

    public int getRelTime() {
        return relTime;
    }

    public boolean isWorking() {
        return working;
    }
}
