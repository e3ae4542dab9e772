package net.quaritor.mobicontrol.shield.quarantine;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

/**
 * An application or file held in the quarantine.
 */
public interface QuarantinedItem {
    ThreatInfo getThreatInfo();
}
