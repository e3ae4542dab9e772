package commands;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * "import_contacts_vcf FILE" through the script service: each card of the file becomes one new
 * contact (a raw contact and its data rows) in the contacts provider; a file that isn't there fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportContactsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void importContactsVcfAddsEachCardAsAContact() throws Exception {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ScriptService scripts = agent.get(ScriptService.class);
        File vcf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "contacts.vcf");
        Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\n"
                + "TEL;TYPE=CELL:+1 555 0100\r\nEMAIL;TYPE=WORK:ann@example.com\r\n"
                + "ORG:Lee\\, Smith & Co;Sales\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Bo\r\n b Ray\r\nTEL;HOME:555 0199\r\nEND:VCARD\r\n")
                .getBytes(StandardCharsets.UTF_8));

        assertEquals(ScriptResult.OK, scripts.execute("import_contacts_vcf " + vcf.getAbsolutePath()));
        assertEquals(ScriptResult.FAILED, scripts.execute("import_contacts_vcf /no/such/file.vcf"));

        assertEquals(2, contacts.rawContacts);
        List<ContentValues> rows = contacts.rows;
        assertEquals(6, rows.size());
        assertEquals(StructuredName.CONTENT_ITEM_TYPE, rows.get(0).getAsString(Data.MIMETYPE));
        assertEquals("Ann Lee", rows.get(0).getAsString(StructuredName.DISPLAY_NAME));
        assertEquals("Lee", rows.get(0).getAsString(StructuredName.FAMILY_NAME));
        assertEquals("Ann", rows.get(0).getAsString(StructuredName.GIVEN_NAME));
        assertEquals("+1 555 0100", rows.get(1).getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_MOBILE, (int) rows.get(1).getAsInteger(Phone.TYPE));
        assertEquals("ann@example.com", rows.get(2).getAsString(Email.ADDRESS));
        assertEquals(Email.TYPE_WORK, (int) rows.get(2).getAsInteger(Email.TYPE));
        assertEquals("Lee, Smith & Co", rows.get(3).getAsString(Organization.COMPANY));
        assertEquals(1L, (long) rows.get(3).getAsLong(Data.RAW_CONTACT_ID));
        assertEquals(2L, (long) rows.get(4).getAsLong(Data.RAW_CONTACT_ID));
        assertEquals("Bob Ray", rows.get(4).getAsString(StructuredName.DISPLAY_NAME));
        assertEquals("555 0199", rows.get(5).getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_HOME, (int) rows.get(5).getAsInteger(Phone.TYPE));
    }

    /** The device's contacts provider: keeps the data rows and numbers the raw contacts. */
    public static class ContactsProvider extends ContentProvider {
        int rawContacts;
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/raw_contacts")) {
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
