/*
 * Holds two public, non-final static integer ids named for error messages.
 */
package resourceids;

public final class ResourceIds {
    public static int syncEnrollmentIdNotFoundMessage = 2131821251;
    public static int defaultErrorMessage = 2131821254;
}
