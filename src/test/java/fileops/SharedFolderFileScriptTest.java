package fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.DirectoryProvider;
import commands.PersistedUriGrantShadow;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From Android 11 a script's file in Android/data is reached through the folder's Storage Access
 * Framework grant (FileOpsModuleApi30): without the grant the script finds no such file; once the
 * user has granted the folder, the script's mobicontrol.io.File sees it in the folder's document
 * tree and deletes it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PersistedUriGrantShadow.class)
public class SharedFolderFileScriptTest {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String FOLDER = "primary:Android/data";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aScriptDeletesAFileOfTheGrantedDataFolder() {
        ScriptService scripts = agent.get(ScriptService.class);
        String log = new File(agent.get(DirectoryProvider.class).getExternalStorageRoot(), "Android/data/com.example.app/log.txt").getAbsolutePath();
        DataFolderProvider provider = Robolectric.buildContentProvider(DataFolderProvider.class).create(providerInfo()).get();
        String script = "#!/usr/bin/env js\nvar f = new mobicontrol.io.File('" + log + "'); f.exists + ' ' + f.delete()";

        ScriptResult denied = scripts.execute(script);
        assertEquals(denied.getDescription(), "false false", denied.getDescription());
        assertTrue(provider.documents.containsKey(FOLDER + "/com.example.app/log.txt"));

        agent.application().getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(AUTHORITY, FOLDER),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ScriptResult granted = scripts.execute(script);
        assertEquals(granted.getDescription(), "true true", granted.getDescription());
        assertFalse(provider.documents.containsKey(FOLDER + "/com.example.app/log.txt"));
        assertTrue(provider.documents.containsKey(FOLDER + "/com.example.app"));
    }

    private static ProviderInfo providerInfo() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        return info;
    }

    /** The external storage's documents provider, holding one app's folder in Android/data. */
    public static class DataFolderProvider extends ContentProvider {
        final Map<String, String> documents = new TreeMap<>();

        @Override
        public boolean onCreate() {
            documents.put(FOLDER, "data");
            documents.put(FOLDER + "/com.example.app", "com.example.app");
            documents.put(FOLDER + "/com.example.app/log.txt", "log.txt");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean children = "children".equals(uri.getLastPathSegment());
            for (Map.Entry<String, String> document : documents.entrySet()) {
                String key = document.getKey();
                if (children ? key.startsWith(id + "/") && key.indexOf('/', id.length() + 1) < 0 : key.equals(id)) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = DocumentsContract.Document.COLUMN_DOCUMENT_ID.equals(projection[i]) ? key : document.getValue();
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("android:deleteDocument".equals(method)) {
                String id = DocumentsContract.getDocumentId(extras.getParcelable("uri", Uri.class));
                documents.keySet().removeIf(key -> key.equals(id) || key.startsWith(id + "/"));
            }
            return new Bundle();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
