/*
 * Three constants that name a phone type: GSM, CDMA or none.
 */
package app.agent2;

public enum PhoneType {
    GSM,
    CDMA,
    NONE
}
