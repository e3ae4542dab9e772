/*
 * Exposes cellular and telephony data to scripts as the `cellular` class. Its getters read fresh
 * values from the injected telephony, device-id and signal helpers on each call. Per-SIM data
 * comes through `getSubscriptions`. That method turns each `SimSubscriptionInfo` into a
 * `Subscription` host object through a factory. The constructor gives that factory this object as
 * its parent scope.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;

import app.util2.StringUtils;

import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import app.agent2.CellularIdProvider2;
import app.agent2.SimSubscriptionInfo;
import app.agent2.TelephonyInfo;

/**
 * Corresponds to <code>cellular</code> class in the scripting {@code API}.
 */
public class CellularHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "cellular";

    /**
     * Annotated so that the `Subscription` class prototype is registered alongside this object.
     * The constructor shown never assigns it.
     */
    @JavaScriptClass
    public SubscriptionClassPrototypeHostObject subscriptionClassPrototypeHostObject;

    private final TelephonyInfo telephonyInfo;
    private final CellularIdProvider2 cellularId;
    private final SignalStrengthHelper cellularSignalStrengthHelper;
    private final SubscriptionClassHostObjectFactory subscriptionClassHostObjectFactory;

    @Inject
    public CellularHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects, TelephonyInfo telephonyInfo,
                              CellularIdProvider2 cellularId, SignalStrengthHelper cellularSignalStrengthHelper,
                              SubscriptionClassHostObjectFactory subscriptionClassHostObjectFactory) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.telephonyInfo = telephonyInfo;
        this.cellularId = cellularId;
        this.cellularSignalStrengthHelper = cellularSignalStrengthHelper;
        this.subscriptionClassHostObjectFactory = subscriptionClassHostObjectFactory;
        // Gives the factory this object as its parent scope. This happens in the constructor, so
        // the scope is already set before any script can call `getSubscriptions`.
        this.subscriptionClassHostObjectFactory.setParentScope(this);
    }

    @JavaScriptGetter
    public String getCarrier() {
        final String carrier = telephonyInfo.getSimSerialNumber();
        return (!telephonyInfo.isRoaming() || !StringUtils.isNotEmpty(carrier)) ? null : carrier;
    }

    @JavaScriptGetter
    public String getImei() {
        return cellularId.getImei();
    }

    @JavaScriptGetter
    public String getMeid() {
        return cellularId.getMeid();
    }

    @JavaScriptGetter
    public String getPhoneNumber() {
        return telephonyInfo.getSimOperator();
    }

    /**
     * Delegates to the helper, which returns a fraction or null. The same helper also computes the
     * Wi-Fi value.
     */
    @JavaScriptGetter
    public Double getSignalStrength() {
        return cellularSignalStrengthHelper.getCellularSignalStrength();
    }

    /**
     * Yields null when the reported ASU is the unknown marker.
     */
    @JavaScriptGetter
    public Integer getSignalStrengthInAsu() {
        return cellularSignalStrengthHelper.getCellularSignalStrengthInAsu();
    }

    @JavaScriptGetter
    public String getSimSerialNumber() {
        return telephonyInfo.getIccId2();
    }

    @JavaScriptGetter
    public String getSubscriberId() {
        return telephonyInfo.getMnc();
    }

    @JavaScriptGetter("subscriptions")
    public NativeArrayHostObject<SubscriptionClassHostObject> getSubscriptions() {
        final List<SimSubscriptionInfo> subscriptionList = telephonyInfo.getSubscriptions();
        // A null list from telephony becomes a null script value. An empty list still produces an
        // empty array.
        if (subscriptionList == null) {
            return null;
        }

        // `Lists.transform` returns a lazy view. The factory therefore runs only when
        // `Iterables.toArray` walks the view, and it runs once per subscription, in list order.
        List<SubscriptionClassHostObject> javaScriptHostObjects =
                Lists.transform(subscriptionList, subscriptionClassHostObjectFactory::createSubscriptionHostObject);
        return createNativeArray(Iterables.toArray(javaScriptHostObjects, SubscriptionClassHostObject.class));
    }

    @JavaScriptGetter("isRoaming")
    public Boolean isRoaming() {
        return telephonyInfo.isSimReady() ? telephonyInfo.hasCellularData() : null;
    }

    /**
     * Overloads the `getImei` getter as a script function that needs one argument. The function
     * form asks for the device id of a given SIM slot. The getter takes no slot.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public String getImei(int slotIndex) {
        return cellularId.getDeviceIdForSlot(slotIndex);
    }
}
