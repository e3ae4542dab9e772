package apnservice;

/**
 * A failure of an APN service operation (written: apn.ApnService's methods declare it; nothing
 * throws it yet).
 */
public class ApnServiceException extends Exception {
}
