/*
 * Lets a device admin approve a requested private-key alias only when the injected certificate
 * repository holds a certificate for it. This adds to the Android-for-Work admin receiver it
 * extends. The constructor hands every dependency except the repository to the parent, in the
 * parent's parameter order. It keeps the repository for the alias lookup in
 * onChoosePrivateKeyAlias.
 */
package net.quaritor.mobicontrol.afw.certified;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;

import afw.provisioning.ProvisioningCompleteHandler2;

import app.util2.AliasCallbackResponder;
import app.util2.StringUtils;

import certificate.CertificateRepository2;

import javax.inject.Inject;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminHelper;
import net.quaritor.mobicontrol.admin.MaximumPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.FailedPasswordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import communication.ConnectionController;

import wifi.toggle.ToggleManager;

/**
 * Android-for-Work related methods
 */
public class Afw60CertifiedDeviceAdminReceiver extends AfwCertifiedDeviceAdminReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw60CertifiedDeviceAdminReceiver.class);
    /**
     * Queried by alias in onChoosePrivateKeyAlias; an alias with no certificate entry here is
     * refused.
     */
    private final CertificateRepository2 metadataStorage;
    @Inject
    public Afw60CertifiedDeviceAdminReceiver(AdminContext context, MaximumPasswordPolicyProcessor

    maximumPasswordPolicyProcessor, DeviceAdminHelper deviceAdminHelper, FailedPasswordService
                                                     failedPasswordService, MessageBus messageBus, Handler handler,
                                             CertificateRepository2 metadataStorage, ConnectionController connectionController,
                                             EnrollmentManager enrollmentManager,
                                             ToggleManager toggleManager, ProvisioningCompleteHandler2 provisioningCompleteHandler) {
        // The parent expects the handler after toggleManager rather than after messageBus, so the
        // arguments are passed in a different order from this constructor's own.
        super(context, maximumPasswordPolicyProcessor, deviceAdminHelper, failedPasswordService, messageBus,
              connectionController, enrollmentManager, toggleManager, handler, provisioningCompleteHandler);
        this.metadataStorage = metadataStorage;
    }

    @Override
    
    public String onChoosePrivateKeyAlias(final Context context, final Intent intent, final int uid,
                                        final Uri uri, final String alias) {
        // Returns null, so no alias is chosen, when the alias is null, empty or unknown to the
        // repository; e.g. a request for alias "vpn" with no stored certificate gives null.
        if(StringUtils.isNullOrEmpty(alias) || metadataStorage.getCertificateByAlias(alias) == null) {
            LOGGER.debug("Cannot find alias {}", alias);
            return null;
        }

        LOGGER.debug("Found alias return {}", alias);
        try {

            // The responder is built from the request intent; if the intent carries no callback,
            // the method returns null even for a known alias.
            final AliasCallbackResponder responder = new AliasCallbackResponder(intent);
            if(!responder.isCallbackAvailable()) {
                return null;
            }
            responder.respond(alias);
        } catch (RemoteException e) {
            // A failed remote callback is only logged; the alias is still returned below.
            LOGGER.error("Failed to invoke alias callback", e);
        }
        return alias;
    }
}
