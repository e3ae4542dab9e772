/*
 * Two-valued outcome type: an operation either succeeded or was canceled.
 */
package certcheck;

public enum CancelResult {
    SUCCESS,

    CANCELED;
}
