/*
 * Creates and upgrades the database by running SQL scripts from the app's assets, whose names are
 * built from an injected prefix, and by invoking the Java upgrade steps bound per version pair.
 * onCreate runs the create script and then upgrades from version 1. onUpgrade advances one version
 * at a time, running each step's script before its bound Upgrader, and finishes with the fixtures
 * script. Each script is read with lines beginning with "--" dropped, split into statements by
 * TokenReader and executed in order. A script file that is not in the assets counts as empty.
 */
package app.dbupgrade;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.inject.Inject;

import agent.storage.DataFileName;
import agent.storage.StorageException;

import app.sqlite.Database;

import app.util2.LineReader;
import app.util2.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database upgrader.
 */
public class DatabaseUpgrader {

    private final static Logger LOG = LoggerFactory.getLogger(DatabaseUpgrader.class);

    private final Map<VersionPair, Upgrader> upgrades;
    private final String scriptPrefix;
    private final Context context;

    private static final String COMMENT_PREFIX = "--";

    @Inject
    public DatabaseUpgrader(Map<VersionPair, Upgrader> upgrades,
            @DataFileName String scriptPrefix, Context context) {
        this.upgrades = upgrades;
        this.scriptPrefix = scriptPrefix;
        this.context = context;
    }

    private void runScript(Database db, String statementsFileName) {
        String fmt = readScript(statementsFileName);

        executeStatements(db, statementsFileName, fmt);
    }

    private static void executeStatements(Database db, String statementsFileName, String fmt) {
        // A statement is skipped if it is empty once its line breaks are turned into spaces and it
        // is trimmed.
        TokenReader reader = TokenReader.create(fmt);
        try {
            while (reader.hasMore()) {
                final String statement = reader.readStatement();
                if (!StringUtils.isNullOrEmpty(normalize(statement))) {
                    db.execSql(statement);
                }
            }
        } catch (final Exception e) {
            LOG.error("Failed to execute script", e);
            // Any failure, including one from TokenReader, is rethrown as StorageException, so one
            // bad statement stops the upgrade; statements already executed are not undone here.
            throw new StorageException("Failed to execute script " + statementsFileName, e);
        }
    }

    private String readScript(String statementsFileName) {
        final AssetManager am = context.getAssets();
        try {
            LOG.debug("Running script {}", statementsFileName);
            // Only the asset root is listed, so a script in a subfolder is treated as absent; the
            // empty text then executes nothing.
            if (!Arrays.asList(am.list("")).contains(statementsFileName)) {
                LOG.debug("Script file {} not present in assets", statementsFileName);
                return "";
            }
            try (BufferedReader fileIn = new BufferedReader(
                    new InputStreamReader(am.open(statementsFileName)))) {
                try (LineReader reader = LineReader.wrap(fileIn)) {
                    return readLines(reader);
                }
            }
        } catch (IOException e) {
            LOG.error("Failed to execute script", e);
            throw new StorageException("Failed to load script " + statementsFileName, e);
        }
    }

    private static String readLines(LineReader reader) throws IOException {
        final StringBuilder buffer = new StringBuilder();
        while (reader.hasNext()) {
            final String fileContents = reader.readLine();
            // Only lines whose first characters are "--" are dropped; an indented comment or one
            // after SQL on the same line stays in the text.
            if (!fileContents.startsWith(COMMENT_PREFIX)) {
                buffer.append(fileContents).append('\n');
            }
        }

        return buffer.toString();
    }

    private static String normalize(String text) {
        // Used only to test for emptiness; the statement is executed in its original form.
        return text.replaceAll("\\n", " ").replaceAll("\\r", " ").trim();
    }

    public void onCreate(Database db, int version) {
        LOG.info("New Database has been created");
        runScript(db, scriptPrefix + "_create.sql");
        // Starting at 1 means a new database also runs every upgrade script and step; for example,
        // version 3 runs create, then 1→2 and 2→3.
        onUpgrade(db, 1, version);
    }

    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }

        LOG.info("update database old [{}] new [{}] ", oldVersion, newVersion);
        // Example: from 20 to 22 this runs _upgrade_20_21.sql, FakeKeyCleaner, _upgrade_21_22.sql,
        // then CertificateVerifier. If oldVersion is greater than newVersion, the loop does
        // nothing but the fixtures still run.
        for (int i = oldVersion; i < newVersion; i++) {
            final int nextVersion = i + 1;
            LOG.info("Updating db from [{}] to [{}]", i, nextVersion);
            runScript(db, scriptPrefix + "_upgrade_" + i + "_" + nextVersion + ".sql");

            VersionPair pair = VersionPair.of(i, nextVersion);
            if (upgrades.containsKey(pair)) {
                upgrades.get(pair).upgrade(db, i, nextVersion);
            }
        }

        LOG.info("Running fixtures");
        try {
            // Unlike the upgrade scripts, a fixtures failure is logged and swallowed, so it never
            // reaches the caller.
            runScript(db, scriptPrefix + "_fixtures.sql");
        } catch (Exception e) {
            LOG.info("failed", e);
        }
    }
}
