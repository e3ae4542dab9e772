package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

import app.agent2.SimSubscriptionInfo;

/**
 * Builds the script's Subscription objects for the cellular namespace, each set up in its scope.
 */
public class SubscriptionClassHostObjectFactory extends DynamicHostObjectFactory {
    SubscriptionClassHostObject createSubscriptionHostObject(SimSubscriptionInfo subscriptionInfo) {
        SubscriptionClassHostObject subscription = new SubscriptionClassHostObject(subscriptionInfo);
        initJavaScriptApi(subscription);
        return subscription;
    }
}
