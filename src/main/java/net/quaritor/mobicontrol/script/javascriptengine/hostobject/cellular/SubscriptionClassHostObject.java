/*
 * Wraps a single `SimSubscriptionInfo` as a script `Subscription` object, and each getter reads
 * through to the wrapped info. Instances are built only through the one-argument constructor. The
 * no-argument constructor exists only so the script class can be registered hidden, and it throws.
 * Identity is the subscription id alone. Two wrappers with the same id are therefore equal and
 * hash alike, even when their other fields differ.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular;

import java.util.Objects;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import app.agent2.SimSubscriptionInfo;

public final class SubscriptionClassHostObject extends BaseClassHostObject {
    public static final Companion Companion = new Companion();

    public static final String JAVASCRIPT_CLASS_NAME = "Subscription";

    public static final double WHOLE_PERCENTAGE = 100.0;

    private SimSubscriptionInfo subscriptionInfo;

    public SubscriptionClassHostObject(SimSubscriptionInfo subscriptionInfo) {
        super("Subscription");
        this.subscriptionInfo = subscriptionInfo;
    }

    /**
     * Hidden from scripts and always throws, so script code cannot create a `Subscription` with
     * `new`. The `super` call runs first, and only then is the exception thrown.
     */
    @JavaScriptConstructor(hidden = true)
    public SubscriptionClassHostObject() {
        super("Subscription");
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean result = false;
        if (obj != null) {
            if (SubscriptionClassHostObject.class == obj.getClass()) {
                // Compares ids with `Objects.equals`, so two subscriptions that both have a null
                // id count as equal.
                result = Objects.equals(getId(), ((SubscriptionClassHostObject) obj).getId());
            }
        }
        return result;
    }

    @JavaScriptGetter("carrier")
    public final String getCarrier() {
        return subscriptionInfo.getCarrierName();
    }

    public final String getId() {
        return subscriptionInfo.getSubscriptionId();
    }

    @JavaScriptGetter("mcc")
    public final String getMcc() {
        return subscriptionInfo.getMccValue();
    }

    @JavaScriptGetter("mnc")
    public final String getMnc() {
        return subscriptionInfo.getMncValue();
    }

    @JavaScriptGetter("phoneNumber")
    public final String getPhoneNumber() {
        return subscriptionInfo.getPhoneNumberValue();
    }

    @JavaScriptGetter("signalStrength")
    public final Double getSignalStrength() {
        // Scales by 100, so 60 becomes 0.6. Any negative raw value gives a negative result, which
        // maps to null.
        double signalStrengthValue = subscriptionInfo.getSignalStrengthValue() / WHOLE_PERCENTAGE;
        return signalStrengthValue < 0.0d ? null : Double.valueOf(signalStrengthValue);
    }

    @JavaScriptGetter("simSerialNumber")
    public final String getSimSerialNumber() {
        return subscriptionInfo.getSimSerialNumberValue();
    }

    @JavaScriptGetter("slotIndex")
    public final int getSlotIndex() {
        return subscriptionInfo.getSlotIndexValue();
    }

    @JavaScriptGetter("subscriberId")
    public final String getSubscriberId() {
        return subscriptionInfo.getSubscriberIdValue();
    }

    /**
     * Hashes the id alone, matching `equals`. A null id hashes to 0.
     */
    @Override
    public int hashCode() {
        String id = getId();
        if (id != null) {
            return id.hashCode();
        }
        return 0;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
