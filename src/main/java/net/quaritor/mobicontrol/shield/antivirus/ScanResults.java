package net.quaritor.mobicontrol.shield.antivirus;

import java.util.List;

/**
 * The infected files and applications of one finished scan.
 */
public class ScanResults {
    private final List<MalwareFile> malwareFiles;
    private final List<MalwareApplication> malwareApplications;

    public ScanResults(List<MalwareFile> malwareFiles, List<MalwareApplication> malwareApplications) {
        this.malwareFiles = malwareFiles;
        this.malwareApplications = malwareApplications;
    }

    public List<MalwareFile> getMalwareFiles() {
        return malwareFiles;
    }

    public List<MalwareApplication> getMalwareApplications() {
        return malwareApplications;
    }
}
