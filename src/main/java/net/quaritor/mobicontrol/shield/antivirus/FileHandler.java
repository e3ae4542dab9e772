package net.quaritor.mobicontrol.shield.antivirus;

/**
 * Deals with an infected file as the configuration says.
 */
public interface FileHandler {
    void neutralize(MalwareFile malwareFile);

    void refreshWhitelist();
}
