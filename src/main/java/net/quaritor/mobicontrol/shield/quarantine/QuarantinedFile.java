package net.quaritor.mobicontrol.shield.quarantine;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

/**
 * A quarantined file: the path it had and the threat found in it.
 */
public abstract class QuarantinedFile implements QuarantinedItem {
    private final String originalFilePath;
    private final ThreatInfo threatInfo;

    protected QuarantinedFile(String originalFilePath, ThreatInfo threatInfo) {
        this.originalFilePath = originalFilePath;
        this.threatInfo = threatInfo;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    @Override
    public ThreatInfo getThreatInfo() {
        return threatInfo;
    }
}
