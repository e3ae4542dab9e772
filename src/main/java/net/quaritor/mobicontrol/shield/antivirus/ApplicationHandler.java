package net.quaritor.mobicontrol.shield.antivirus;

/**
 * Deals with an infected application as the configuration says.
 */
public interface ApplicationHandler {
    void neutralize(MalwareApplication malwareApplication);

    void refreshWhitelist();
}
