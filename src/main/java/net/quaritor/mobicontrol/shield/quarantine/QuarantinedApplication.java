package net.quaritor.mobicontrol.shield.quarantine;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

/**
 * A quarantined application: its package, the name it showed and the threat found in it.
 */
public abstract class QuarantinedApplication implements QuarantinedItem {
    private final String packageName;
    private final String packageDisplayName;
    private final ThreatInfo threatInfo;

    protected QuarantinedApplication(String packageName, String packageDisplayName, ThreatInfo threatInfo) {
        this.packageName = packageName;
        this.packageDisplayName = packageDisplayName;
        this.threatInfo = threatInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    @Override
    public ThreatInfo getThreatInfo() {
        return threatInfo;
    }
}
