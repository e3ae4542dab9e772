/*
 * Upgrade step that scans every row of certificate_inventory and parses each stored serial as a
 * decimal BigInteger. When CertificateUtils.serialToString gives a text that differs from the
 * stored one (ignoring case), it updates every row holding the old serial. Serials that do not
 * parse are logged and skipped. Any other exception ends the scan with a log entry, and the cursor
 * is closed in finally.
 */
package app.dbupgrade;

import app.sqlite.Database;
import app.sqlite.RowCursor;

import certificate.CertificateUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialUpgradeStep implements Upgrader {
    // Rewrites each stored certificate serial into the form produced by
    // CertificateUtils.serialToString when the two differ.

    private final static Logger LOG = LoggerFactory.getLogger(SerialUpgradeStep.class);

    private static final String[] COLUMNS = {CertificateTable.ALIAS, CertificateTable.SERIAL};

    /**
     * Returns a copy, so a caller cannot change the shared array passed to query.
     */
    public static String[] getColumns() {
        return Arrays.copyOf(COLUMNS, COLUMNS.length);
    }

    /** Constructor. */
    public SerialUpgradeStep() {
    }

    static final class CertificateTable {

        private CertificateTable() {
        }

        static final String TABLE = "certificate_inventory";
        static final String ALIAS = "alias";
        static final String SERIAL = "serial";
    }

    private static void upgradeSerial(final Database db, final String oldSerial) {
        LOG.info("Found oldSerial={}", oldSerial);

        try {
            // new BigInteger(String) accepts only base-10 digits with an optional sign, so a
            // serial containing letters or separators throws NumberFormatException and stays
            // unchanged.
            final String newSerial = CertificateUtils.serialToString(new BigInteger(oldSerial));
            // upgrade
            if (!oldSerial.equalsIgnoreCase(newSerial)) {
                final Map<String, Object> data = new HashMap<>();
                data.put(CertificateTable.SERIAL, newSerial);
                // Matching on the serial text updates every row that shares it, not only the row
                // the cursor is on, while the cursor is still open on the same table.
                final String where = CertificateTable.SERIAL + "= ? ";
                final String[] whereArgs = {oldSerial};

                db.update(CertificateTable.TABLE, data, where, whereArgs);

                LOG.info("Upgraded oldSerial={} to newSerial={}", oldSerial, newSerial);
            }
        } catch (NumberFormatException e) {
            LOG.warn("Err: ", e);
        }
    }

    @Override public void upgrade(final Database db, final int oldVersion,
                                  final int newVersion) {
        LOG.info("begin {old={}, new={}}", oldVersion, newVersion);

        final RowCursor c = db.query(CertificateTable.TABLE, getColumns(), null, null);
        try {
            while (c.moveToNext()) {
                // The alias is read only for logging.
                String alias = c.getString(c.getColumnIndex(CertificateTable.ALIAS));
                String oldSerial = c.getString(c.getColumnIndex(CertificateTable.SERIAL));

                LOG.debug("Now handling stored alias={} {serial={}}", alias, oldSerial);

                upgradeSerial(db, oldSerial);
            }
        } catch (Exception e) {
            LOG.error("Failed serial upgrade: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        LOG.info("end");
    }
}
