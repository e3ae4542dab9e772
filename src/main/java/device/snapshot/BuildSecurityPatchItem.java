/*
 * Writes the value returned by the build information's getKernelVersion under the
 * BuildSecurityPatch key; everything else comes from BuildSecurityPatchItem2.
 */
package device.snapshot;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;
import javax.inject.Inject;

public class BuildSecurityPatchItem extends BuildSecurityPatchItem2 {
    private static final String NAME = "BuildSecurityPatch";
    private final BuildInformation buildInfo;

    @Inject
    public BuildSecurityPatchItem(final BuildInformation buildInfo) {
        this.buildInfo = buildInfo;
    }

    @Override
    public void add(final KeyValueStore items) {
        items.putString(NAME, buildInfo.getKernelVersion());
    }
}
