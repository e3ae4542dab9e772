/*
 * Collects the installed application list for managed profiles only once provisioning has
 * finished. Two message-bus subscriptions lead to the base class's initializeApplicationList. The
 * post-startup event is gated on the stored provision stage, while the provisioning-complete event
 * calls the base directly. A profile that starts up mid-provisioning therefore skips collection at
 * startup and collects when provisioning completes.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.catalog.provider.CatalogSource;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

import kotlinx.coroutines.CoroutineScope;

/**
 * Implementation of {@link ApplicationListCollector} which is aware of the current mode of operation and
 * delays the creation of the application list until after provisioning is complete.
 */
@Subscriber
public class AfwManagedProfileApplicationListCollector extends DefaultApplicationListCollector {

    private final AfwPreferences afwPreferences;

    @Inject
    public AfwManagedProfileApplicationListCollector(final InstalledApplicationsList installedApplicationsList,
                                                     final AfwPreferences afwPreferences,
                                                     final MessageDataRetriever messageDataRetriever,
                                                     final MessageBus messageBus,
                                                     final CatalogSource catalogSource,
                                                     final CoroutineScope scope) {
        super(installedApplicationsList, messageDataRetriever, messageBus, catalogSource, scope);
        this.afwPreferences = afwPreferences;
    }

    /**
     * Calls super directly, so the stage check in the overriding method is bypassed for this
     * event.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"))
    public void initializeAppListInProfile() {
        super.initializeApplicationList();
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void initializeApplicationList() {
        final int currentStage = afwPreferences.getProvisionStage();
        // Any stage other than COMPLETED_PROVISION leaves the list uncreated here; the
        // provisioning-complete subscription creates it later.
        if (currentStage == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            // We are past provisioning, allow the creation
            super.initializeApplicationList();
        }
    }
}
