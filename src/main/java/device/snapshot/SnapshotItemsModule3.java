/*
 * From API level M upward, appends BuildSecurityPatchItem as a trailing snapshot item on top of
 * what SnapshotItemsModuleBase binds under the same snapshot-items module ID.
 */
package device.snapshot;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("snapshot-items")
public class SnapshotItemsModule3 extends SnapshotItemsModuleBase {

    @Override
    protected void bindTrailingItems(Multibinder<SnapshotItem> items) {
        items.addBinding().to(BuildSecurityPatchItem.class);
    }
}
