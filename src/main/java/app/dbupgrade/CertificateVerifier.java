package app.dbupgrade;

import android.annotation.SuppressLint;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import app.sqlite.Database;
import app.sqlite.RowCursor;

import storage.SecureFileStorage;

import java.nio.charset.Charset;

/**
 * Moves the stored passwords into the secure file store, each under serial+issuer, and wipes them
 * from the table when all of them are stored.
 */
public class CertificateVerifier implements Upgrader {
    @SuppressLint("VisibleForTests") private static final String TABLE = "certificate_inventory";
    private static final String PASS_COLUMN = "pass";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecureFileStorage verifier;

    @Inject CertificateVerifier(SecureFileStorage verifier) {
        this.verifier = verifier;
    }

    @SuppressLint("VisibleForTests") private static void clearPasswords(Database database) {
        // Sets pass to an empty string on every row rather than deleting rows. verifyRows skips
        // empty values if this runs again.
        database.update(TABLE, ImmutableMap.of(PASS_COLUMN, ""), null, null);
    }

    private void verifyRows(Database database, RowCursor rowCursor) {
        int serialIdx = rowCursor.getColumnIndex("serial");
        int issuerIdx = rowCursor.getColumnIndex("issuer");
        int passIdx = rowCursor.getColumnIndex(PASS_COLUMN);

        // All or nothing: passwords are cleared only if every non-empty one is stored. A single
        // failure keeps them all.
        boolean result = true;
        while (rowCursor.moveToNext()) {
            String pass = rowCursor.getString(passIdx);
            if (pass != null && !pass.isEmpty()) {
                // Serial and issuer are joined with no separator, e.g. "12" + "CN=A" gives
                // "12CN=A". A null part becomes the text "null".
                String serialIssuer = rowCursor.getString(serialIdx) + rowCursor.getString(issuerIdx);
                result &= verifier.store(pass.getBytes(UTF8), serialIssuer);
            }
        }
        // With no rows, or only empty passwords, result stays true and the clearing update still
        // runs.
        if (result) {
            clearPasswords(database);
        }
    }

    @Override public void upgrade(Database database, int oldVersion, int newVersion) {
        RowCursor rowCursor = database.query(TABLE, new String[]{"serial", "issuer", PASS_COLUMN},
                null, null);

        // A null cursor skips the step without error.
        if (rowCursor != null) {
            try {
                verifyRows(database, rowCursor);
            } finally {
                rowCursor.close();
            }
        }
    }
}
