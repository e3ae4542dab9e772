package net.quaritor.mobicontrol.shield.scan;

import android.content.pm.ApplicationInfo;

import com.google.common.base.Optional;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFile;

/**
 * Scans the device's storage, one folder, one installed application or one file.
 */
public interface Scanner {
    /** A full scan of the storage, reported to the listener. */
    void scan(ScanListener scanListener);

    List<MalwareFile> scan(String path, ScanListener scanListener);

    Optional<MalwareApplication> scan(ApplicationInfo application);

    Optional<MalwareFile> scan(File file);

    boolean isScanInProgress();

    void cleanup();
}
