/*
 * Integer result codes for network add and update calls; the class can't be instantiated.
 */
package wifi;

public final class WifiResultCodes {
    public static final int RESULT_SUCCESS = -1;
    public static final int RESULT_UNCHANGED = 0;
    public static final int RESULT_FAILURE = -2;

    private WifiResultCodes() {
    }
}
