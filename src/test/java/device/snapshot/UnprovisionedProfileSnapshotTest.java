package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.crossprofile.CrossProfileCommandTest;
import app.util2.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The snapshot of a work profile whose provisioning has not completed, as the debug report's system info reads it:
 * the profile's app list is not built yet (its collector answers an empty, read-only list), so the installed
 * programs item lists nothing and the rest of the snapshot is still made.
 */
@RunWith(RobolectricTestRunner.class)
public class UnprovisionedProfileSnapshotTest {
    @Test
    public void theSnapshotIsMadeBeforeTheProfilesAppListIs() {
        SnapshotStream snapshot = CrossProfileCommandTest.workProfileInjector().getInstance(SnapshotStream.class);
        shadowOf(Looper.getMainLooper()).idle();   // what the items post to the main thread as they are made
        KeyValueStore items = snapshot.getItems();
        assertEquals("not_available", items.getString("ProgramListItem"));
    }
}
