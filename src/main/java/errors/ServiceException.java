/*
 * Wraps a lower-level failure as an AppOpsException, either around the cause alone or together
 * with a detail message.
 */
package errors;

import common.AppOpsException;

public class ServiceException extends AppOpsException {

    public ServiceException(Exception e) {
        super(e);
    }

    public ServiceException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
