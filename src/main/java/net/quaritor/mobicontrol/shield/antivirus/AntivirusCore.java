package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;

import java.util.List;

/**
 * The scanning engine the agent drives: set up once a licence is stored, then handed packages
 * and files to scan.
 */
public interface AntivirusCore {
    void initialiseSdk();

    boolean isSdkInitialised();

    /** Scans one package or file; a verdict that arrives later comes through the scan listener. */
    Optional<ThreatInfo> scan(String packageOrPath);

    void scan(List<String> packagesAndPaths);
}
