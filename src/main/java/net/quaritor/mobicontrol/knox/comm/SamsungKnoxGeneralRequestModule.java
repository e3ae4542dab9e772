/*
 * Guice module that applies to the listed Samsung Knox device models under the Samsung vendor
 * detector. It extends the general request handler map with the three Knox certificate and
 * attestation handlers.
 */
package net.quaritor.mobicontrol.knox.comm;

import comm.handlers.CommandHandler;

import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import comm.messages.AttestationRequestType;

import commconfig.GeneralRequestModule;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.SAMSUNG_KNOX1, DeviceModel2.SAMSUNG_KNOX2, DeviceModel2.SAMSUNG_KNOX22, DeviceModel2.SAMSUNG_KNOX23, DeviceModel2.SAMSUNG_KNOX24, DeviceModel2.SAMSUNG_KNOX30, DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34 })
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("comm-general-req")
public class SamsungKnoxGeneralRequestModule extends GeneralRequestModule {

    @Override
    protected void registerHandlers(final MapBinder<AttestationRequestType, CommandHandler> binder) {
        // Calling super first keeps the base handlers. If the base already bound any of these
        // three request types, MapBinder would reject the duplicate key when the injector is
        // built, unless duplicates are permitted.
        super.registerHandlers(binder);
        binder.addBinding(AttestationRequestType.GET_ROOT_CERTIFICATE_LIST).to(RootCertificateListReqHandler.class).in(Singleton.class);
        binder.addBinding(AttestationRequestType.GET_ROOT_CERTIFICATE).to(RootCertificateReqHandler.class).in(Singleton.class);
        binder.addBinding(AttestationRequestType.ATTESTATION).to(AttestationRequestHandler.class).in(Singleton.class);
    }
}
