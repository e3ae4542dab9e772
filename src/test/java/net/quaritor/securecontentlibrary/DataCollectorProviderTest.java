package net.quaritor.securecontentlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;

import app.catalog.AppCatalogScheduleTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

/**
 * The data collector provider: an app the server allowed for DataCollector starts a collection of a
 * collector (here the battery temperature, -1031) every period until an end date; at each alarm of it the
 * agent collects and hands the record to the app's own provider (collector_id, data). Other apps are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectorProviderTest {
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;
    private static final String CLIENT = "content://com.example.caller.results";

    @Rule
    public final AgentStart agent = new AgentStart();

    /** The app's provider that receives the collected records. */
    public static class ClientProvider extends ContentProvider {
        static final List<ContentValues> RECEIVED = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            RECEIVED.add(values);
            return uri;
        }
    }

    @Test
    public void anAllowedAppGetsTheCollectedRecordsInItsProvider() throws Exception {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d DataCollector"));
        ClientProvider.RECEIVED.clear();
        Robolectric.setupContentProvider(ClientProvider.class, "com.example.caller.results");
        // the battery at 31.4 degrees
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 314));
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");

        ContentResolver resolver = agent.application().getContentResolver();
        Uri start = Uri.parse("content://net.quaritor.mobicontrol.dataCollector/start_collection");
        ContentValues values = new ContentValues();
        values.put("client_content_provider_uri", CLIENT);
        values.put("collector_id", -1031);
        values.put("collection_period", 2_000L);
        values.put("collection_end_date", System.currentTimeMillis() + 3_600_000L);
        values.put("send_only_if_different", false);
        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.insert(start, values));
        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals(Uri.parse("uri"), resolver.insert(start, values));

        String action = AlarmScheduler.ACTION_PREFIX + CLIENT + "-1031";
        ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), action) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), action);
        ServerCheckInTest.await(() -> System.currentTimeMillis() > alarm.triggerAtTime);
        agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
        ServerCheckInTest.await(() -> !ClientProvider.RECEIVED.isEmpty());

        ContentValues record = ClientProvider.RECEIVED.get(0);
        assertEquals(-1031, (int) record.getAsInteger("collector_id"));
        // the record: its time, then the temperature in whole degrees
        SerialBuffer data = new SerialBuffer(record.getAsByteArray("data"));
        data.setLittleEndian(false);
        data.readLong();
        assertEquals(31, data.readCount());
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
