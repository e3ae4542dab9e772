package app.dbupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import app.util2.PreferenceEditor;
import app.util2.ValueLookup;
import certificate.CertificateDataSource;
import certificate.CertificateMetadata;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * An old agent (settings database version 21, certificate passwords in the certificate table's
 * pass column) is updated: at the start the database upgrade moves each password into the secure
 * file store and empties the column (CertificateVerifier, step 21 to 22), and the agent update's
 * announcement files it under the certificate's key, where the certificate store reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class CertificatePasswordUpgradeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUpdatedAgentStillHasThePasswordsOfItsCertificates() throws Exception {
        agent.injector();
        // The old agent's version code, and its database.
        agent.get(ValueLookup.class).resolveDefault("admin").apply(new PreferenceEditor(false).putInt("enabled", 154400000));
        SQLiteDatabase old = SQLiteDatabase.openDatabase(agent.application().getDatabasePath("settings").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("ALTER TABLE certificate_inventory ADD COLUMN pass TEXT");
        ContentValues row = new ContentValues();
        row.put("alias", "wifi-client");
        row.put("subject", "CN=Scanner 12");
        row.put("issuer", "CN=Warehouse CA");
        row.put("serial", "0c");
        row.put("not_before", 0L);
        row.put("not_after", 4102444800000L);
        row.put("origin", 0);
        row.put("pass", "p12-secret");
        old.insert("certificate_inventory", null, row);
        old.setVersion(21);
        old.close();

        agent.restart();

        CertificateDataSource certificates = agent.get(CertificateDataSource.class);
        CertificateMetadata certificate = certificates.getCertificateByAlias("wifi-client");
        assertNotNull(certificate);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (certificates.getPassword(certificate) == null && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("p12-secret", certificates.getPassword(certificate));
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(agent.application().getDatabasePath("settings").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor pass = upgraded.rawQuery("SELECT pass FROM certificate_inventory", null)) {
            pass.moveToFirst();
            assertEquals("", pass.getString(0));
        } finally {
            upgraded.close();
        }
    }
}
