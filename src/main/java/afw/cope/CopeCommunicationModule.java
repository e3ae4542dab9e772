/*
 * Guice communication module selected for the COPE managed profile model on Google devices from
 * Android O, under the "comm" module id. It overrides three binding hooks of
 * GenericCommunicationModule, each linking an interface to one concrete class.
 */
package afw.cope;

import android.os.Build;

import com.google.inject.Singleton;

import app.agent.ServerConnection;

import net.quaritor.mobicontrol.GenericCommunicationModule;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import comm.messages.CommMessageSender;
import comm.messages.PayloadMessageHandler;

import communication.ConnectionController;
import communication.ConnectionStateManager;
import communication.ServerDisconnector;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("comm")
public class CopeCommunicationModule extends GenericCommunicationModule {

    /**
     * Singleton scope gives every ConnectionController injection point the same
     * ConnectionStateManager instance.
     */
    @Override
    protected void bindCommunicationManager() {
        bind(ConnectionController.class).to(ConnectionStateManager.class).in(Singleton.class);
    }

    @Override
    protected void bindConnectivityManager() {
        bind(ServerConnection.class).to(ServerDisconnector.class).in(Singleton.class);
    }

    /**
     * PayloadMessageHandler is the single outgoing sender shared by every CommMessageSender user.
     */
    @Override
    protected void bindOutgoingConnection() {
        bind(CommMessageSender.class).to(PayloadMessageHandler.class).in(Singleton.class);
    }
}
