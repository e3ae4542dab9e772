package alvevel;

/**
 * One action of the out-of-contact policy: after how many minutes without contact it runs, every
 * how many minutes it repeats (0 or less: once), and the script it runs.
 */
public class AlveVelAction {

    private final long maxDisconnectTime;
    private final long repeatPeriod;
    private final String scriptFileName;

    public AlveVelAction(long maxDisconnectTime, long repeatPeriod, String scriptFileName) {
        this.maxDisconnectTime = maxDisconnectTime;
        this.repeatPeriod = repeatPeriod;
        this.scriptFileName = scriptFileName;
    }

    /**
     * Minutes without contact before the action runs.
     */
    public long getMaxDisconnectTime() {
        return maxDisconnectTime;
    }

    /**
     * Minutes between runs once the action started; 0 or less runs it once.
     */
    public long getRepeatPeriod() {
        return repeatPeriod;
    }

    public String getScriptFileName() {
        return scriptFileName;
    }

    @Override
    public String toString() {
        return "AlveVelAction{maxDisconnectTime=" + maxDisconnectTime + ", repeatPeriod=" + repeatPeriod
                + ", script=" + scriptFileName + '}';
    }
}
