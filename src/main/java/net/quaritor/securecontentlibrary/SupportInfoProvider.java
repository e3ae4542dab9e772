/*
 * Returns the support contact details from the injected SupportInfo as four rows of a device-info
 * cursor: company name, telephone number, email and icon path, in that order.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import support.SupportInfo;

public class SupportInfoProvider extends InfoCursorProvider {

    private static final String supportCompanyName = "supportCompanyName";
    private static final String supportCompanyTelephoneNumber = "supportCompanyTelephoneNumber";
    private static final String supportCompanyEmail = "supportCompanyEmail";
    private static final String supportCompanyIconPath = "supportCompanyIconPath";

    @Inject
    private SupportInfo supportInfo;


    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        MatrixCursor cursor = newDeviceInfoCursor();
        // Values are stored as returned; a null from a getter is stored as a null value and the
        // row is still added, since MatrixCursor accepts null entries.
        addKeyValueRow(cursor, supportCompanyName, supportInfo.getCompanyName());
        addKeyValueRow(cursor, supportCompanyTelephoneNumber, supportInfo.getCompanyPhone());
        addKeyValueRow(cursor, supportCompanyEmail, supportInfo.getCompanyEmail());
        addKeyValueRow(cursor, supportCompanyIconPath, supportInfo.getCompanyIconPath());
        return cursor;
    }

}
