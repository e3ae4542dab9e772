/*
 * Guice module for the AFW device models in its RecipeGroup on Vendor2.GOOGLE. It keeps the base
 * AttestationSettings binding and replaces the stub enrollment controller with
 * AfwAttestationRepository. The base configure calls configureBindings and then configureExtras.
 * The extras add the attestation client, the checks events processor and the Play Integrity
 * scheduler, each as a singleton.
 */
package app.attestation3;

import com.google.inject.Singleton;

import app.attestation4.AfwAttestationRepository;
import app.attestation6.AttestationApi;
import app.attestation6.AttestationClient;
import app.enrollment.EnrollmentController;
import app.integrity.AttestationScheduler;
import app.integrity.PlayIntegrityScheduler;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.attestation.AfwAttestationChecksEventsProcessor;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("attestation")
public class AttestationModule extends BaseAttestationModule {

    @Override
    protected void configureBindings() {
        // This replaces the base StubAttestationHandler binding rather than adding to it, because
        // configureBindings is overridden without calling super.
        bind(EnrollmentController.class).to(AfwAttestationRepository.class).in(Singleton.class);
    }

    @Override
    protected void configureExtras() {
        bind(AttestationApi.class).to(AttestationClient.class).in(Singleton.class);
        bind(AfwAttestationChecksEventsProcessor.class).in(Singleton.class);
        bind(AttestationScheduler.class).to(PlayIntegrityScheduler.class).in(Singleton.class);
    }
}
