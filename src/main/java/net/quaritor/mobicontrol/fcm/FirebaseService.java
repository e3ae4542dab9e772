package net.quaritor.mobicontrol.fcm;

import com.google.common.base.Optional;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.inject.Inject;

import app.script.ScriptDispatcher;
import app.script.ScriptService;

import java.util.Map;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseService extends FirebaseMessagingService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FirebaseService.class);
    @Inject
    private FcmInstanceIdStorage storage;
    @Inject
    private ScriptService scriptExecutor;

    private void processScript(String rawScript) {
        InjectorAccess.getInjectorAsync(i -> {
            i.injectMembers(this);
            LOGGER.debug("received script: {}", rawScript);
            String correctScript = rawScript;
            if (!ScriptDispatcher.isJavaScript(rawScript, "UserScript")) {
                correctScript = rawScript.replace('|', '\n');
            }
            LOGGER.debug("script execution resultType: {}", scriptExecutor.execute(correctScript));
        });

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        final Optional<Map<String, String>> data = Optional.fromNullable(message.getData());
        if (data.isPresent()) {
            final String rawScript = data.get().get("script");
            if (rawScript == null) {
                LOGGER.warn("received rawScript without actual script.");
                return;
            }
            processScript(rawScript);
        } else {
            LOGGER.warn("received empty message");
        }
    }

    @Override
    public void onNewToken(String token) {
        InjectorAccess.getInjectorAsync(i -> {
            i.injectMembers(this);
            super.onNewToken(token);
            LOGGER.info("received new token: {}", token);
            storage.saveInstanceId(token);
        });

    }
}
