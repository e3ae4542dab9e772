/*
 * Stores FeatureReportDescriptor rows in the feature_reports table through DatabaseHelper and
 * reads them back. readReport and toValues convert between cursor columns or value maps and
 * descriptors. queryFirst builds a parameterised WHERE clause from payload_cmd plus whichever
 * optional filters are non-null; it serves single-row lookups via readOptional and list reads via
 * readAll. Writes go through insertOrReplace, and updateStatus rewrites a row by reading it,
 * changing its statuses and inserting it again. Some methods are synchronized on the DAO; the
 * unsynchronized reads take no lock.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.function.Predicate2;
import app.sqlite.RowCursor;

import app.database.DatabaseHelper;

import app.stream.FluentStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;
import policy.feature.PayloadCommand;
import policy.feature.ReportStatus;

public class FeatureReportDao {

    private static final String TABLE = "feature_reports";

    private final DatabaseHelper database;

    @Inject
    FeatureReportDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Appends the placeholder and its value together, so the arguments stay in the same order as
     * the ? marks.
     */
    private static void appendCondition(final StringBuilder selection, final List<String> selectionArgs, final String columnName, final String value) {
        selection.append(" AND ");
        selection.append(columnName);
        selection.append(" = ?");
        selectionArgs.add(value);
    }

    /**
     * Looks up each column by name. The two status columns hold integer codes that are turned back
     * into enums through fromCode.
     */
    private static FeatureReportDescriptor readReport(final RowCursor cursor) {
        return new FeatureReportDescriptor(
                cursor.getString(cursor.getColumnIndex("id")),
                new PayloadCommand(
                        cursor.getInt(cursor.getColumnIndex("payload_type")),
                        cursor.getString(cursor.getColumnIndex("payload_id")),
                        cursor.getString(cursor.getColumnIndex("payload_cmd")),
                        cursor.getString(cursor.getColumnIndex("param")),
                        cursor.getString(cursor.getColumnIndex("container_id")),
                        cursor.getString(cursor.getColumnIndex("extras"))
                ),
                ApplyResult.fromCode(cursor.getInt(cursor.getColumnIndex("feature_status"))),
                ReportStatus.fromCode(cursor.getInt(cursor.getColumnIndex("report_status")))
        );
    }

    /**
     * extras is put only when non-null, so a null extras leaves that column out of the write. The
     * other null strings are put as they are.
     */
    private static Map<String, Object> toValues(final FeatureReportDescriptor report) {
        final Map<String, Object> values = new HashMap<>();
        values.put("id", report.getId());
        values.put("payload_type", report.getPayloadTypeId());
        values.put("payload_id", report.getPayloadId());
        values.put("payload_cmd", report.getPayloadCommand());
        values.put("param", report.getParam());
        values.put("container_id", report.getContainerId());
        final String extras = report.getExtras();
        if (extras != null) {
            values.put("extras", extras);
        }
        values.put("feature_status", report.getFeatureStatus().getCode());
        values.put("report_status", report.getReportStatus().getCode());
        return values;
    }

    /**
     * A null cursor yields an empty list. moveToNext starts from before the first row, so every
     * row is read.
     */
    private static List<FeatureReportDescriptor> readAll(final RowCursor reportsCursor) {
        FeatureReportDescriptor nextReport;

        final List<FeatureReportDescriptor> reports = new ArrayList<>();

        if (reportsCursor != null) {
            while (reportsCursor.moveToNext()) {
                nextReport = readReport(reportsCursor);
                reports.add(nextReport);
            }
        }
        return reports;
    }

    private void deleteById(final String id) {
        database.getDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    /**
     * Filters only on command, param and container id, with no status filters. Try-with-resources
     * closes the cursor even when reading throws.
     */
    private Optional<FeatureReportDescriptor> findFirst(final String payloadCmd, final String param, final String containerId) {
        try (RowCursor cursor = queryFirst(payloadCmd, param, null, null, containerId)) {
            return readOptional(cursor);
        }
    }

    private static Optional<FeatureReportDescriptor> readOptional(RowCursor cursor) {
        // Only the first matching row is read, even if more rows match.
        return cursor != null && cursor.moveToFirst() ? Optional.of(readReport(cursor)) : Optional.absent();
    }

    /**
     * Returns a cursor over every matching row, not only the first one. Example: ("cmd", null, 2,
     * null, "c1") gives "payload_cmd = ? AND feature_status = ? AND container_id = ?" with
     * arguments [cmd, 2, c1]. The two status filters match integer codes passed as strings.
     */
    private RowCursor queryFirst(
            final String payloadCmd,
            final String param,
            final Integer featureStatus,
            final Integer reportStatus,
            final String containerId
    ) {
        final StringBuilder selection = new StringBuilder("payload_cmd");
        selection.append(" = ?");

        final List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(payloadCmd);

        if (param != null) {
            appendCondition(selection, selectionArgs, "param", param);
        }
        if (featureStatus != null) {
            appendCondition(selection, selectionArgs, "feature_status", String.valueOf(featureStatus));
        }
        if (reportStatus != null) {
            appendCondition(selection, selectionArgs, "report_status", String.valueOf(reportStatus));
        }
        if (containerId != null) {
            appendCondition(selection, selectionArgs, "container_id", containerId);
        }

        final String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);

        return database.getDatabase().query(TABLE, null, selection.toString(), selectionArgsArray);
    }

    /**
     * A null where clause deletes every row in the table.
     */
    void clearAll() {
        database.getDatabase().delete(TABLE, null, null);
    }

    /**
     * Runs one delete per id under the DAO lock; ids with no row are simply not matched.
     */
    public synchronized void deleteByIds(Iterable<String> ids) {
        for (String id : ids) {
            deleteById(id);
        }
    }

    List<FeatureReportDescriptor> getAll() {
        try (RowCursor cursor = database.getDatabase().query(TABLE, null, null, null)) {
            return readAll(cursor);
        }
    }

    Optional<FeatureReportDescriptor> findById(final String id) {
        try (RowCursor cursor = database.getDatabase().query(TABLE, null, "id = ?", new String[]{id})) {
            return readOptional(cursor);
        }
    }

    /**
     * Ids without a row are skipped silently; the result follows the input order.
     */
    synchronized List<FeatureReportDescriptor> findByIds(final Iterable<String> ids) {
        final List<FeatureReportDescriptor> reports = new ArrayList<>();
        for (final String id : ids) {
            Optional<FeatureReportDescriptor> report = findById(id);
            if (report.isPresent()) {
                reports.add(report.get());
            }
        }
        return reports;
    }

    /**
     * Same filters as queryFirst, but returns every matching row and closes the cursor.
     */
    List<FeatureReportDescriptor> query(
            final String payloadCmd,
            final String param,
            final Integer featureStatus,
            final Integer reportStatus,
            final String containerId
    ) {
        try (RowCursor cursor = queryFirst(payloadCmd, param, featureStatus, reportStatus, containerId)) {
            return readAll(cursor);
        }
    }

    /**
     * If a matching row exists, its id is returned and nothing is written, so repeated stores
     * reuse one row. Otherwise a new random UUID row is inserted with report status PENDING, and
     * the caller sets its final statuses afterwards.
     */
    String upsertReport(final FeatureReport report) {
        final Optional<FeatureReportDescriptor> exists = findFirst(report.getPayloadCmd(), report.getContainerId(), report.getPayloadId());

        if (exists.isPresent()) {
            return exists.get().getId();
        }

        final String id = UUID.randomUUID().toString();
        insert(new FeatureReportDescriptor(
                id,
                new PayloadCommand(
                        report.getPayloadTypeId(),
                        report.getParam(),
                        report.getPayloadCmd(),
                        report.getContainerId(),
                        report.getPayloadId(),
                        report.getExtras()
                ),
                report.getStatus(),
                ReportStatus.PENDING
        ));
        return id;
    }

    /**
     * Returns null without querying when payloadCmd is null, and also when no row matches.
     */
    String findReportId(final String payloadCmd, final String param, final String payloadId) {
        if (payloadCmd != null) {
            final Optional<FeatureReportDescriptor> report = findFirst(payloadCmd, param, payloadId);
            if (report.isPresent()) {
                return report.get().getPayloadId();
            }
        }
        return null;
    }

    /**
     * Loads every row, collects the distinct payload type ids, and walks them in the order the set
     * yields them. The first type that has at least one READY_TO_SEND row wins, and only that
     * type's ready rows are returned. Example: type 5 has rows {READY_TO_SEND, PENDING} and type 9
     * has one READY_TO_SEND row; if 5 comes first, one row of type 5 is returned.
     */
    public synchronized List<FeatureReportDescriptor> getPendingBatch() {
        final List<FeatureReportDescriptor> reports = getAll();
        final Set<Integer> types = FluentStream.from(reports).map(FeatureReportDescriptor::getPayloadTypeId).toSet();

        Predicate2<FeatureReportDescriptor> pendingPredicate = new Predicate2<FeatureReportDescriptor>() {
            @Override
            public Boolean invoke(FeatureReportDescriptor report) {
                return report.getReportStatus() == ReportStatus.READY_TO_SEND;
            }
        };

        // returns the ready reports of the first payload type that has any
        for (final int nextType : types) {
            final FluentStream<FeatureReportDescriptor> batch = FluentStream.from(reports).filter(new Predicate2<FeatureReportDescriptor>() {
                @Override
                public Boolean invoke(final FeatureReportDescriptor report) {
                    return report.getPayloadTypeId() == nextType;
                }
            });

            if (batch.anyMatch(pendingPredicate)) {
                return batch.filter(pendingPredicate).toList();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Deletes the rows with the given payload_cmd and report status PENDING, and returns how many
     * were deleted. The PENDING code is formatted into the SQL text, while the name is bound as an
     * argument.
     */
    int countPending(String payloadName) {
        final String whereClause = String.format(
                "%s = ? AND %s = %s",
                "payload_cmd",
                "report_status",
                ReportStatus.PENDING.getCode()
        );
        return database.getDatabase().delete(TABLE, whereClause, new String[]{payloadName});
    }

    /**
     * Converts the descriptor through toValues and writes it through insertOrReplace under the DAO
     * lock.
     */
    protected synchronized void insert(final FeatureReportDescriptor report) {
        final Map<String, Object> values = toValues(report);

        database.getDatabase().insertOrReplace(TABLE, "", values);
    }

    /**
     * An unknown id does nothing. UNDEFINED maps to PENDING and any other status to READY_TO_SEND.
     * Example: SUCCESS makes the row READY_TO_SEND, so getPendingBatch can pick it up.
     */
    synchronized void updateStatus(final String id, final ApplyResult status) {
        Optional<FeatureReportDescriptor> existed = findById(id);
        if (existed.isPresent()) {
            existed.get().setFeatureStatus(status);
            existed.get().setReportStatus(status == ApplyResult.UNDEFINED ? ReportStatus.PENDING : ReportStatus.READY_TO_SEND);
            insert(existed.get());
        }
    }

}
