/*
 * Handles an alarm broadcast by reading a script file name from the intent extras and passing it
 * to the script storage's deleteScript; when that extra is absent it logs and stops.
 */
package net.quaritor.mobicontrol.alvevel;

import android.content.Context;
import android.content.Intent;

import app.script.ScriptStorage;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlveVelAlarmReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlveVelAlarmReceiver.class);

    public static final String EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME = "scriptFileName";

    private final ScriptStorage scriptFileExecutor;

    public AlveVelAlarmReceiver(ScriptStorage scriptFileExecutor) {
        this.scriptFileExecutor = scriptFileExecutor;
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        LOGGER.info("AlveVel: received the {} intent from the AlarmManager..", intent.getAction());
        // Looks up the file name under EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME; an intent that lacks
        // this extra yields null and takes the early return below.
        String alveVelScriptFileName = intent.getExtras().getString(EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME);
        if (alveVelScriptFileName == null){
            LOGGER.debug("AlveVel: script is null");
            return;
        }
        LOGGER.debug("AlveVel: executing the script file {} ..", alveVelScriptFileName);
        // The name goes to deleteScript on the injected ScriptStorage, which is the only action
        // taken for a non-null name.
        scriptFileExecutor.deleteScript(alveVelScriptFileName);
    }
}
