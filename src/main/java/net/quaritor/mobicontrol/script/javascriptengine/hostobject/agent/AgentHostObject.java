/*
 * Exposes agent operations to scripts as a JavaScript object named "agent", with each annotated
 * method forwarding to an injected helper or service. Connection calls go to
 * AgentConnectionHelper, mode changes and queries to AgentModeHelper, and package name and version
 * lookups to PackageManagerHelper. Check-in, restart and debug reports go to the message bus, the
 * restarter and the report manager. The two public enum properties, Mode and ConnectionStatusCode,
 * give scripts named constants to compare the returned mode and callback statuses against.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import app.agent.AgentRestarter;
import app.debugreport.DebugReportManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import jscallback.FunctionWrapper;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.attributes.CustomAttributeStore;

public class AgentHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "agent";

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentHostObject.class);

    @JavaScriptProperty(value = "Mode")
    public EnumClassHostObject<AgentMode> agentMode = new EnumClassHostObject<>(AgentMode.class);

    /**
     * Lets scripts read the AgentConnectStatusCode values that connect callbacks report.
     */
    @JavaScriptProperty(value = "ConnectionStatusCode")
    public EnumClassHostObject<AgentConnectStatusCode> connectionStatusEnum = new EnumClassHostObject<>(AgentConnectStatusCode.class);
    private final AgentRestarter agentRestartManager;
    private final AgentConnectionHelper connectionHelper;
    private final AgentModeHelper modeHelper;
    private final DebugReportManager appDebugReport;
    private final MessageBus messageBus;
    private final PackageManagerHelper packageManagerHelper;
    private final CustomAttributeStore customAttributeStorage;

    @Inject
    public AgentHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> injectableHostObjects,
                           final AgentRestarter agentRestartManager,
                           final AgentConnectionHelper connectionHelper,
                           final AgentModeHelper modeHelper,
                           final DebugReportManager appDebugReport,
                           final MessageBus messageBus,
                           final PackageManagerHelper packageManagerHelper,
                           final CustomAttributeStore customAttributeStorage) {
        super(JAVASCRIPT_CLASS_NAME, injectableHostObjects);

        this.agentRestartManager = agentRestartManager;
        this.connectionHelper = connectionHelper;
        this.modeHelper = modeHelper;
        this.appDebugReport = appDebugReport;
        this.messageBus = messageBus;
        this.packageManagerHelper = packageManagerHelper;
        this.customAttributeStorage = customAttributeStorage;

        // Makes this host object the parent scope of the connection helper, the scheduler that
        // builds the script callbacks for connect.
        this.connectionHelper.setParentScope(this);
    }

    @JavaScriptFunction
    public void checkIn() {
        // Posts a partial device snapshot request on the bus and returns without waiting for it to
        // be handled.
        messageBus.post(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO", "partial_snapshot"));
    }

    @JavaScriptFunction
    public boolean connect(final FunctionWrapper callback,
                           final int timeout) {
        // The callback may be null, in which case only the returned boolean reports anything; a
        // timeout of zero or less falls back to five minutes.
        return connectionHelper.connect(callback, timeout);
    }

    @JavaScriptFunction
    public boolean disconnect() {
        return connectionHelper.disconnect();
    }

    @JavaScriptFunction
    public boolean enterAdminMode() {
        return modeHelper.enterAdminMode();
    }

    @JavaScriptFunction
    public boolean enterUserMode() {
        return modeHelper.enterUserMode();
    }

    /**
     * Requires the attribute name argument; the value comes straight from the custom attribute
     * store.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public String getCustomAttribute(final String customAttribute) {
        return this.customAttributeStorage.getAttribute(customAttribute);
    }

    @JavaScriptFunction
    public EnumValueHostObject<AgentMode> getMode() {
        // Wraps the current mode in a new EnumValueHostObject on each call.
        return new EnumValueHostObject<>(modeHelper.getMode());
    }

    @JavaScriptGetter
    public String getPackageName() {
        return packageManagerHelper.getAgentPackageName();
    }

    @JavaScriptGetter
    public String getVersion() {
        // Version name and version code are both looked up by the agent's own package name.
        return packageManagerHelper.getPackageVersionName(packageManagerHelper.getAgentPackageName());
    }

    @JavaScriptGetter
    public long getVersionCode() {
        return packageManagerHelper.getPackageVersionCode(packageManagerHelper.getAgentPackageName());
    }

    @JavaScriptFunction
    public boolean isAdminMode() {
        return modeHelper.isAdminMode();
    }

    @JavaScriptFunction
    public boolean isUserMode() {
        return modeHelper.isUserMode();
    }

    @JavaScriptFunction
    public boolean restart() {
        LOGGER.info("Agent restart command received");
        agentRestartManager.restartAgent();
        // The result is false whenever restartAgent returns.
        return false;
    }

    @JavaScriptFunction
    public boolean sendDebugReport() {
        appDebugReport.sendReport();
        // Returns true whenever sendReport returns without throwing.
        return true;
    }
}
