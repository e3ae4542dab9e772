/*
 * Communication module for COPE managed devices. It overrides inherited hooks to register
 * COPE-specific handlers for device config (23), packages (24), files (25, 30, 31) and file lists
 * (140), and it adds a MESSAGE_TRAIN binary strategy. Each override registers through
 * getMessageHandlers(), so that binder must already be set when the hooks run.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import java.util.Map;

import app.download.FileContentMessageHandler;

import comm.messages.BaseDataHandler;
import comm.messages.BinaryMessageType;
import comm.messages.ProfileResponseHandler;

import net.quaritor.comm.handlers.CopeManagedDeviceDeltaPackageListHandler;
import net.quaritor.comm.handlers.CopeManagedDeviceDeviceConfigHandler;
import net.quaritor.comm.handlers.CopeManagedDeviceDirectoryInfoHandler;
import net.quaritor.comm.handlers.CopeManagedDeviceFileBlockHandler;
import net.quaritor.comm.handlers.CopeManagedDeviceFileInfoHandler;
import net.quaritor.mobicontrol.GenericCommunicationModule;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * {@link RecipeGroup} communication module for Android for Work COPE Managed Device Configurations.
 */
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "comm")
public class CopeManagedDeviceModule extends GenericCommunicationModule {

    @Override
    protected void configureBinaryMessageStrategies(Map<BinaryMessageType, Class<? extends BaseDataHandler>> binaryMessageStrategies) {
        // The parent fills the map first. Putting MESSAGE_TRAIN afterwards replaces any class the
        // parent stored for that type, because HashMap.put keeps the last value.
        super.configureBinaryMessageStrategies(binaryMessageStrategies);
        binaryMessageStrategies.put(BinaryMessageType.MESSAGE_TRAIN, ProfileResponseHandler.class);
    }

    @Override
    protected void configureDeviceConfigHandler() {
        // Key 23 is the integer that CommunicationModule maps to CommDevConfigMsg.
        getMessageHandlers().addBinding(23).to(CopeManagedDeviceDeviceConfigHandler.class).in(Singleton.class);
    }

    @Override
    protected void configureFileMessageHandlers() {
        // Because this overrides the inherited method, these three registrations take the place of
        // what that method registered instead of adding to it.
        getMessageHandlers().addBinding(30).to(CopeManagedDeviceFileInfoHandler.class).in(Singleton.class);
        getMessageHandlers().addBinding(25).to(CopeManagedDeviceFileBlockHandler.class).in(Singleton.class);
        getMessageHandlers().addBinding(31).to(CopeManagedDeviceDirectoryInfoHandler.class).in(Singleton.class);
    }

    @Override
    protected void configureFileRedirectMessageHandler() {
        // Key 140 matches the FileListMsg key in CommunicationModule.
        getMessageHandlers().addBinding(140).to(FileContentMessageHandler.class).in(Singleton.class);
    }

    @Override
    protected void configurePackageMessageHandlers() {
        // Key 24 matches the DeltaPackageListMsg key in CommunicationModule.
        getMessageHandlers().addBinding(24).to(CopeManagedDeviceDeltaPackageListHandler.class).in(Singleton.class);
    }

}
