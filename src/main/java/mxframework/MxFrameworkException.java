package mxframework;

/**
 * The Zebra MX framework could not do what it was asked (written: ZebraPlus60AdministratorManager
 * throws it when the MX service is not ready or answers with a failure, and falls back to the
 * platform's admin removal).
 */
public class MxFrameworkException extends Exception {
    public MxFrameworkException(String message) {
        super(message);
    }
}
