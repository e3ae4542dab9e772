package net.quaritor.mobicontrol.shield.antivirus;

/**
 * Watches the device (installs, downloads, mounted media) as the antivirus configuration says.
 */
public interface ProtectionService {
    void configure(AntivirusConfig config);

    void restart(ProtectionServiceListener listener);
}
