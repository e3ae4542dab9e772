/*
 * Contract for reading the current SIM, carrier, network and data state. In
 * SubscriptionTelephonyInfo3, getSubscriptions returns one SimSubscriptionInfo per active
 * subscription, or null.
 */
package app.agent2;

import java.util.List;

public interface TelephonyInfo {
    String getMnc();

    String getPhoneNumber();

    String getSubscriberId();

    String getSimOperator();

    String getSimSerialNumber();

    String getIccId2();

    String getCarrierName();

    PhoneType getPhoneType();

    int getSubscriptionId();

    boolean hasCellularData();

    boolean isSimReady();

    boolean isDataEnabled();

    boolean isRoaming();

    boolean isEsim();

    boolean isWifiConnected();

    int getDataState();

    int getSignalStrength();

    List<SimSubscriptionInfo> getSubscriptions();
}
