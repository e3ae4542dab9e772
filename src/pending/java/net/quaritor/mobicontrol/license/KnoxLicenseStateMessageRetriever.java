/*
 * Turns a Knox license error code into a localized message: a fixed table maps the code to a
 * string resource ID, and the Android Context resolves that ID to text.
 */
package net.quaritor.mobicontrol.license;

import android.content.Context;
import android.util.SparseArray;

import arrays.SparseArrayBuilder;

import javax.inject.Inject;

import res.ErrorStrings;

/**
 * Retriever for KNOX license state messages.
 */
public class KnoxLicenseStateMessageRetriever {

    /**
     * Used for any code missing from the table. For example, getMessageForCode(999) returns the
     * same text as code 102.
     */
    private static final int DEFAULT_ERROR = ErrorStrings.MESSAGE_102;

    private static final SparseArray<Integer> ERROR_MESSAGES = SparseArrayBuilder.build(
            0, ErrorStrings.MESSAGE_0,
            301, ErrorStrings.MESSAGE_301,
            401, ErrorStrings.MESSAGE_401,
            201, ErrorStrings.MESSAGE_201,
            203, ErrorStrings.MESSAGE_203,
            501, ErrorStrings.MESSAGE_501,
            502, ErrorStrings.MESSAGE_502,
            101, ErrorStrings.MESSAGE_101,
            102, ErrorStrings.MESSAGE_102,
            601, ErrorStrings.MESSAGE_601,
            700, ErrorStrings.MESSAGE_700,
            701, ErrorStrings.MESSAGE_701,
            702, ErrorStrings.MESSAGE_702,
            204, ErrorStrings.MESSAGE_204);

    private final Context context;

    @Inject
    public KnoxLicenseStateMessageRetriever(final Context context) {
        this.context = context;
    }

    public String getMessageForCode(final int errorCode) {
        // The lookup default keeps an unknown code from producing a null resource ID.
        final int messageId = ERROR_MESSAGES.get(errorCode, DEFAULT_ERROR);
        return context.getString(messageId);
    }
}
