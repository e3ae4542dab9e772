/*
 * Callbacks that report when a subscription, identified by its ICCID, becomes active or inactive.
 */
package app.esim;

public interface EsimStatusListener {
    void onActivated(String iccId);

    void onDeactivated(String iccId);
}
