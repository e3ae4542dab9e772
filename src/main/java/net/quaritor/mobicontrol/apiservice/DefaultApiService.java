/*
 * Exposes one remote operation, running a script, through the IApiService binder returned by
 * createBinder. Each call is checked against the EXECUTE_SCRIPT permission of the calling app
 * before the injected script service runs it. Every executed script, whether it succeeded or
 * failed, is reported on the message bus.
 */
package net.quaritor.mobicontrol.apiservice;

import android.os.IBinder;

import app.script.ScriptResult;
import app.script.ScriptService;

import ds.message.LogLevel;

import javax.inject.Inject;

import allowedapps.AppPermission;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

/**
 * Service whose API runs scripts on behalf of verified external apps.
 */
public class DefaultApiService extends BaseApiService {

    @Inject
    private ScriptService scriptExecutor;

    @Inject
    private MessageBus messageBus;

    public class ApiServiceBinder extends IApiService.Stub {

        @Override
        public ApiServiceScriptResult runScript(String script) {
            // Runs on the binder thread of the incoming call, so the caller check sees the remote
            // app's UID; a refused caller gets the fixed access-denied result.
            if (isVerifiedCaller(AppPermission.EXECUTE_SCRIPT)) {
                return executeScriptInternal(script);
            } else {
                return ApiServiceScriptResult.invalidAccessResult();
            }
        }
    }

    @Override
    public IBinder createBinder() {
        return new ApiServiceBinder();
    }

    private ApiServiceScriptResult executeScriptInternal(String script) {
        ScriptResult scriptResult = scriptExecutor.execute(script);
        ApiServiceScriptResult result = ApiServiceScriptResult.fromScriptResult(scriptResult);

        if (scriptResult.isSuccessful()) {
            messageBus.sendMessage(DsMessage.create("Script from external App Executed", LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
        } else {
            // Both outcomes are reported at INFO level; the failure text appends the
            // ScriptResult's string form.
            messageBus.sendMessage(DsMessage.create("Script from external App Failed: " + scriptResult, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
        }
        return result;
    }

}
