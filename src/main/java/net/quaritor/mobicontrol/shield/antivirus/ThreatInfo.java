package net.quaritor.mobicontrol.shield.antivirus;

/**
 * A detected threat: its name and the number of its threat type (-1 for none, as whitelist
 * entries carry).
 */
public class ThreatInfo {
    private final String threatName;
    private final int threatTypeId;

    public ThreatInfo(String threatName, int threatTypeId) {
        this.threatName = threatName;
        this.threatTypeId = threatTypeId;
    }

    public String getThreatName() {
        return threatName;
    }

    public int getThreatTypeId() {
        return threatTypeId;
    }

    @Override
    public String toString() {
        return "ThreatInfo{threatName='" + threatName + "', threatTypeId=" + threatTypeId + '}';
    }
}
