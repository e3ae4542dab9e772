package net.quaritor.mobicontrol.shield.quarantine;

import java.util.List;

import net.quaritor.mobicontrol.shield.antivirus.MalwareItem;
import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

/**
 * Moves infected applications and files out of reach, lists them and gives them back.
 */
public interface Quarantine {
    void clear();

    QuarantinedApplication getQuarantinedApp(String packageName);

    List<QuarantinedApplication> getQuarantinedApps();

    QuarantinedFile getQuarantinedFile(String path);

    List<QuarantinedFile> getQuarantinedFiles();

    void neutralize(MalwareItem malwareItem, QuarantineListener quarantineListener);

    void neutralize(String packageName, ThreatInfo threatInfo, QuarantineListener quarantineListener);

    void restore(QuarantinedItem item, RestoreListener restoreListener);
}
