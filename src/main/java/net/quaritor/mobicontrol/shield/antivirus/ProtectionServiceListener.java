package net.quaritor.mobicontrol.shield.antivirus;

/**
 * Told of each infected application or file that the protection service finds.
 */
public interface ProtectionServiceListener {
    void malwareApplicationDetected(MalwareApplication malwareApplication);

    void malwareFileDetected(MalwareFile malwareFile);
}
