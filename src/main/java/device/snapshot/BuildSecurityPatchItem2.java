/*
 * Adds the device's build security patch level, read from the ro.build.version.security_patch
 * system property, to a snapshot under the BuildSecurityPatch key; partial snapshots leave it out.
 */
package device.snapshot;

import com.google.common.base.Optional;

import app.util2.KeyValueStore;
import app.util2.SystemProperties2;

/**
 * Allows a client to add the build security patch to a snapshot.
 */
public class BuildSecurityPatchItem2 extends SnapshotItem {

    protected static final String BUILD_SECURITY_PATCH_KEY = "BuildSecurityPatch";

    @Override
    public void add(final KeyValueStore items) throws SnapshotException {
        final Optional<String> securityPatch = SystemProperties2.getProperty("ro.build.version.security_patch");
        // When the property is absent nothing is written, so the snapshot simply lacks this key.
        if (securityPatch.isPresent()) {
            items.putString(BUILD_SECURITY_PATCH_KEY, securityPatch.get());
        }
    }

    @Override
    public String getName() {
        return BUILD_SECURITY_PATCH_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
