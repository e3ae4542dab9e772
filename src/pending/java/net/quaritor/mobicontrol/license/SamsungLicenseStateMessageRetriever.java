/*
 * Turns a Samsung license status code and its error code into user-facing text. The status selects
 * a string resource from a fixed table, and the error code is passed as that resource's format
 * argument.
 */
package net.quaritor.mobicontrol.license;

import android.content.Context;
import android.util.SparseArray;

import collections.SparseArrayBuilder;

import javax.inject.Inject;

import resources.LicenseMessages;

public class SamsungLicenseStateMessageRetriever implements LicenseStateMessageRetriever {
    private static final int ERROR_NO_MORE_REGISTRATION = 202;
    /**
     * Used for every status code that has no entry in the table.
     */
    private static final int DEFAULT_ERROR = LicenseMessages.MESSAGE_102;

    private static final SparseArray<Integer> STATUS_MESSAGES =
            SparseArrayBuilder.build(
                    0, LicenseMessages.MESSAGE_0,
                    301, LicenseMessages.MESSAGE_301,
                    401, LicenseMessages.MESSAGE_401,
                    201, LicenseMessages.MESSAGE_201,
                    203, LicenseMessages.MESSAGE_203,
                    202, LicenseMessages.MESSAGE_202,
                    501, LicenseMessages.MESSAGE_501,
                    502, LicenseMessages.MESSAGE_502,
                    601, LicenseMessages.MESSAGE_601,
                    101, LicenseMessages.MESSAGE_101,
                    102, LicenseMessages.MESSAGE_102
    );


    private final Context context;

    @Inject
    public SamsungLicenseStateMessageRetriever(final Context context) {
        this.context = context;
    }

    @Override
    public String getMessageForCode(final int status, final String errorCode) {
        // An unknown status falls back to DEFAULT_ERROR. For example, a status of 999 yields the
        // MESSAGE_102 resource.
        int errorMessageId = STATUS_MESSAGES.get(status, DEFAULT_ERROR);
        // errorCode is passed as the format argument, so a resource that contains a placeholder
        // shows it.
        return context.getString(errorMessageId, errorCode);
    }


}
