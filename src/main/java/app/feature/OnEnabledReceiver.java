/*
 * Handles the admin-enabled message by running a one-time recovery sequence, but only while the
 * persisted state says reinforcement is needed. The sequence runs the subclass hook, applies every
 * Feature bound in the injector, signals the package callback and deletes the package records not
 * marked as backup, then clears the flag. Subclasses such as the certificate reinstaller add work
 * by overriding onFeatureEnabled.
 */
package app.feature;

import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.TypeLiteral;

import agent.storage.PersistenceFeature;

import packager.PackageCallback;
import packager.PackageDescriptorDao;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import java.util.List;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Should be placed on features that require some actions to happen after feature becomes enabled.
 *
 */
@Subscriptions({@Subscription("net.quaritor.mobicontrol.admin.onEnabled")})
public class OnEnabledReceiver implements MessageReceiver {

    private static final Logger logger = LoggerFactory.getLogger(OnEnabledReceiver.class);

    private final PersistenceFeature state;

    private final PackageDescriptorDao packageRecordStore;
    private final PackageCallback bootstrapper;

    @Inject
     OnEnabledReceiver(  PersistenceFeature state,  PackageDescriptorDao packageRecordStore,
                                                       PackageCallback bootstrapper) {
        this.state = state;
        this.packageRecordStore = packageRecordStore;
        this.bootstrapper = bootstrapper;
    }

    private void clearPackageRecords() {
        logger.debug("Clean up all the package records");
        packageRecordStore.deleteNonBackup();
    }

    private void bootstrap() {
        bootstrapper.onFinished();
    }

    private static void applyAllFeatures() {
        // Looks up every binding of exactly Feature in the global injector and applies each
        // instance in the order the bindings come back.
        List<Binding<Feature>> bindings = InjectorAccess.getInjector().findBindingsByType(TypeLiteral.get(Feature.class));
        for (Binding<Feature> binding : bindings) {
            Feature feature = InjectorAccess.getInjector().getInstance(binding.getKey());

            try {
                feature.apply();
            } catch (FeatureException e) {
                // A failing feature is only logged, and the loop moves on to the next feature. The
                // log argument is the class's annotation array, not its name.
                logger.error("Failed to apply feature [{}] with err = {}", feature.getClass().getAnnotations(), e);
            }

        }
    }

    // Left empty here; it is called first in the sequence, before any feature is applied.
    void onFeatureEnabled() {
        // To be overriden
    }

    @Override
    public void receive(Message2 message2) {
        logger.debug("Message received, destination: {}", message2.getDestination());
        // When no reinforcement is pending, the message is only logged and nothing else runs.
        if (state.needsReinforcement()) {
            onFeatureEnabled();

            applyAllFeatures();
            bootstrap();
            clearPackageRecords();

            // Reset last, so if any earlier step throws, the flag stays set and the whole sequence
            // runs again on the next message.
            state.resetReinforcement();
        }
    }
}
