/*
 * Reports whether the agent is configured, as one row under its own enrollment column names.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;

public class EnrollmentProvider extends InfoCursorProvider {

    private static final String enrolledKeyColumn = "is_enrolled_key";
    private static final String enrolledValueColumn = "is_enrolled_value";
    private static final String isEnrolled = "isEnrolled";


    @Inject
    private EnrollmentManager enrollmentStatus;

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        MatrixCursor cursor = newCursor(enrolledKeyColumn, enrolledValueColumn);
        // Stored as an int, 1 when isConfigured() is true and 0 otherwise, rather than as a string
        // or boolean.
        cursor.addRow(new Object[]{isEnrolled, enrollmentStatus.isConfigured() ? 1 : 0});

        return cursor;
    }

}
