package apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.telephony.TelephonyManager;

import com.samsung.android.knox.net.apn.ApnSettingsPolicy;

import app.knox.KnoxApnManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import device.snapshot.SnapshotStream;

import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.reporting.FeatureReportDao;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * apply apn on a Samsung device owner (SamsungKnoxApnModule): the server's APN goes to the device
 * through the Knox APN policy and, being the default, becomes the preferred APN, which the device
 * snapshot reports while the SIM is ready; deleted by the user,
 * it is made again when the preferred APN changes; once the server lists it no more, the next apply
 * deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ApnApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersApnIsCreatedThroughKnoxAndDeletedWhenNoLongerListed() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        assertTrue(agent.get(ApnManager.class) instanceof KnoxApnManager);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("APN", "count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("APN", "AccessPointName").withIndex(0), StorageValue.of("internet.example"));
        settings.setValue(SettingsKey.of("APN", "DisplayName").withIndex(0), StorageValue.of("Example"));
        settings.setValue(SettingsKey.of("APN", "CountryCode").withIndex(0), StorageValue.of("310"));
        settings.setValue(SettingsKey.of("APN", "NetworkCode").withIndex(0), StorageValue.of("260"));
        settings.setValue(SettingsKey.of("APN", "id").withIndex(0), StorageValue.of("apn-guid-1"));
        settings.setValue(SettingsKey.of("APN", "IsDefault").withIndex(0), StorageValue.of(true));
        ApnSettingsPolicy policy = agent.get(ApnSettingsPolicy.class);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply apn"));
        // the APN is created, made preferred and its id stored one after the other: wait for the last
        waitFor(() -> settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0)).asInteger().isPresent());
        assertEquals(1, policy.getApnList().size());
        assertEquals("internet.example", policy.getPreferredApnSettings().getApn());
        assertEquals("310", policy.getPreferredApnSettings().getMcc());
        long id = policy.getPreferredApnSettings().getId();
        assertEquals(id, (long) settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0)).asInteger().get());
        // the device snapshot names the preferred APN while the SIM is ready (SelectedApnSnapshotItem)
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        assertEquals("internet.example", snapshot.getItems().getString("SelectedAPN"));
        shadowOf(agent.application().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        snapshot.update();
        assertEquals("None", snapshot.getItems().getString("SelectedAPN"));
        shadowOf(agent.application().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);

        // the user deletes it and the preferred APN changes: the agent makes the server's APN again
        policy.deleteApn(id);
        agent.application().getContentResolver().notifyChange(Uri.parse("content://telephony/carriers/preferapn"), null);
        long deleted = id;
        waitFor(() -> policy.getApnList().size() == 1 && settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0))
                .asInteger().or(-1) == policy.getApnList().get(0).getId());
        assertEquals("internet.example", policy.getApnList().get(0).getApn());
        id = policy.getApnList().get(0).getId();
        assertTrue(id != deleted);

        settings.setValue(SettingsKey.of("APN", "count"), StorageValue.of(0));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply apn"));
        waitFor(() -> policy.getApnList().isEmpty());
        assertNull(policy.getApnSettings(id));
    }

    /**
     * An APN whose country code is not 1 to 3 digits is refused: the APNs listed before it are made,
     * it and those after it are not.
     */
    @Test
    public void anApnWithAnInvalidCountryCodeIsNotMade() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ApnSettingsPolicy policy = agent.get(ApnSettingsPolicy.class);
        // the start's own applies are done before the server's APNs are written
        agent.awaitPipeline();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("APN", "count"), StorageValue.of(3));
        String[][] apns = {{"internet.example", "310"}, {"mms.example", "3100"}, {"wap.example", "310"}};
        for (int i = 0; i < apns.length; i++) {
            settings.setValue(SettingsKey.of("APN", "AccessPointName").withIndex(i), StorageValue.of(apns[i][0]));
            settings.setValue(SettingsKey.of("APN", "DisplayName").withIndex(i), StorageValue.of(apns[i][0]));
            settings.setValue(SettingsKey.of("APN", "CountryCode").withIndex(i), StorageValue.of(apns[i][1]));
            settings.setValue(SettingsKey.of("APN", "NetworkCode").withIndex(i), StorageValue.of("260"));
            settings.setValue(SettingsKey.of("APN", "id").withIndex(i), StorageValue.of("apn-guid-" + i));
        }

        try {
            agent.get(ScriptService.class).execute("apply apn");
            agent.awaitPipeline();

            assertEquals(1, policy.getApnList().size());
            assertEquals("internet.example", policy.getApnList().get(0).getApn());
            assertTrue(settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0)).asInteger().isPresent());
            assertFalse(settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(1)).asInteger().isPresent());
        } finally {
            // the device's APN list outlives the program: the next test starts without these
            for (com.samsung.android.knox.net.apn.ApnSettings apn : policy.getApnList()) {
                policy.deleteApn(apn.getId());
            }
        }
    }

    /**
     * The failure paths of apply apn: an APN the server sends without its network code stops the
     * apply (the APNs before it are made) and the apply is reported as failed; once the server
     * completes it, the next apply makes only the missing APN and keeps the one made (its id and
     * mapping: the mapping's guid read back without quote marks). The failed apply still watches the
     * preferred APN: the APN it made, deleted by the user, is made again. A wipe whose delete the Knox
     * policy refuses (the user deleted that APN already) still deletes the others and forgets them all.
     */
    @Test
    public void anIncompleteApnFailsTheApplyAndTheNextApplyMakesOnlyWhatIsMissing() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ApnSettingsPolicy policy = agent.get(ApnSettingsPolicy.class);
        agent.awaitPipeline();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("APN", "count"), StorageValue.of(2));
        for (int i = 0; i < 2; i++) {
            settings.setValue(SettingsKey.of("APN", "AccessPointName").withIndex(i), StorageValue.of("apn" + i + ".example"));
            settings.setValue(SettingsKey.of("APN", "DisplayName").withIndex(i), StorageValue.of("Example " + i));
            settings.setValue(SettingsKey.of("APN", "CountryCode").withIndex(i), StorageValue.of("310"));
            settings.setValue(SettingsKey.of("APN", "id").withIndex(i), StorageValue.of("apn-guid-" + i));
        }
        settings.setValue(SettingsKey.of("APN", "NetworkCode").withIndex(0), StorageValue.of("260"));

        try {
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply apn"));
            agent.awaitPipeline();
            assertEquals(1, policy.getApnList().size());
            long first = policy.getApnList().get(0).getId();
            assertEquals(first, (long) settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0)).asInteger().get());
            assertFalse(settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(1)).asInteger().isPresent());
            assertEquals(ApplyResult.FAILURE, apnReport().getFeatureStatus());

            // deleted by the user after the failed apply, the APN is made again when the preferred APN changes
            policy.deleteApn(first);
            agent.application().getContentResolver().notifyChange(Uri.parse("content://telephony/carriers/preferapn"), null);
            waitFor(() -> policy.getApnList().size() == 1 && settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0))
                    .asInteger().or(-1) == policy.getApnList().get(0).getId());
            agent.awaitPipeline();
            assertEquals(1, policy.getApnList().size());
            assertTrue(policy.getApnList().get(0).getId() != first);
            first = policy.getApnList().get(0).getId();
            assertEquals(first, (long) settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0)).asInteger().get());

            settings.setValue(SettingsKey.of("APN", "NetworkCode").withIndex(1), StorageValue.of("260"));
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply apn"));
            agent.awaitPipeline();
            assertEquals(2, policy.getApnList().size());
            assertEquals(first, (long) settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(0)).asInteger().get());
            long second = settings.getValue(SettingsKey.of("APN", "MdmId").withIndex(1)).asInteger().get();
            assertEquals("apn1.example", policy.getApnSettings(second).getApn());
            assertEquals(ApplyResult.SUCCESS, apnReport().getFeatureStatus());

            policy.deleteApn(first);
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply apn wipe"));
            agent.awaitPipeline();
            assertTrue(policy.getApnList().isEmpty());
            assertEquals(0, agent.get(ApnStorage.class).getCount());
        } finally {
            for (com.samsung.android.knox.net.apn.ApnSettings apn : policy.getApnList()) {
                policy.deleteApn(apn.getId());
            }
        }
    }

    /** The newest report of the APN payload waiting to go to the server. */
    private FeatureReportDescriptor apnReport() {
        FeatureReportDescriptor report = null;
        for (FeatureReportDescriptor each : agent.get(FeatureReportDao.class).getPendingBatch()) {
            report = each;
        }
        assertNotNull(report);
        return report;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
