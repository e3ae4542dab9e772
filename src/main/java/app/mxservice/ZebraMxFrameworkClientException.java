package app.mxservice;

/**
 * A call to Zebra's MX framework service failed: the remote call broke, timed out or was
 * interrupted (ZebraMxFrameworkBinder wraps the cause). Unchecked: callers that declare only
 * their own exceptions (ZebraMdmConfigurationManager.configure) let it through, while others catch
 * it beside the checked ones. Callers that name it MxServiceException are pointed at it.
 */
public class ZebraMxFrameworkClientException extends RuntimeException {
    public ZebraMxFrameworkClientException(final Throwable cause) {
        super(cause);
    }
}
