/*
 * Maps script arguments onto the Knox ApplicationPolicy default-application calls. The first
 * string picks the intent: a registered task name looks up a Knox constant, and any other non-null
 * text is parsed as an intent URI. The second string is unflattened into a package/class
 * component. A false result from either Knox call, a malformed URI and a SecurityException all
 * become ManagerGenericException, so callers need to handle only that one type.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

class SamsungDefaultApplicationManager implements DefaultApplicationManager {

    private final ApplicationPolicy applicationPolicy;
    /**
     * Package-private and filled during construction, so a subclass constructor can add more task
     * names; lookups are exact and case-sensitive.
     */
    final Map<String, Intent> intentsByName = new HashMap<>();

    @Inject
    SamsungDefaultApplicationManager(ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
        registerTasks();
    }

    private void registerTasks() {
        intentsByName.put("SMS_MMS_TASK", ApplicationPolicy.SMS_MMS_TASK);
        intentsByName.put("LAUNCHER_TASK", ApplicationPolicy.LAUNCHER_TASK);
        intentsByName.put("OPEN_URL_TASK", ApplicationPolicy.OPEN_URL_TASK);
        intentsByName.put("OPEN_PDF_TASK", ApplicationPolicy.OPEN_PDF_TASK);
        intentsByName.put("OPEN_DIALER_TASK", ApplicationPolicy.OPEN_DIALER_TASK);
        intentsByName.put("PLAY_AUDIO_TASK", ApplicationPolicy.PLAY_AUDIO_TASK);
        intentsByName.put("PLAY_VIDEO_TASK", ApplicationPolicy.PLAY_VIDEO_TASK);
    }

    private Optional<Intent> findIntent(String name) {
        return Optional.fromNullable(intentsByName.get(name));
    }

    private static ComponentName parseComponent(final String controlledAppOrNull) {
        ComponentName app = null;
        // Null stays null, and text that unflattenFromString cannot split into package and class
        // also yields null, which is then passed to Knox unchanged.
        if (controlledAppOrNull != null) {
            app = ComponentName.unflattenFromString(controlledAppOrNull);
        }
        return app;
    }

    private Intent resolveIntent(String embededAppOrNull) throws URISyntaxException {
        Intent resolveIntent = null;
        if (embededAppOrNull != null) {
            Optional<Intent> intent = findIntent(embededAppOrNull);

            // A registered name wins and only unregistered text is parsed: LAUNCHER_TASK gives the
            // Knox constant, while a string in intent: URI form is parsed with URI_INTENT_SCHEME.
            if (intent.isPresent()) {
                resolveIntent = intent.get();
            } else {
                resolveIntent = Intent.parseUri(embededAppOrNull, Intent.URI_INTENT_SCHEME);
            }
        }
        // Null when the argument was null; Knox then receives a null intent.
        return resolveIntent;
    }

    @Override
    public void removeDefaultApplication(final String embededAppOrNull, final String controlledApporNull) throws ManagerGenericException {
        try {
            final Intent intentType = resolveIntent(embededAppOrNull);
            final ComponentName application = parseComponent(controlledApporNull);
            // Knox reports refusal by returning false, and that result is turned into an exception
            // here.
            if (!applicationPolicy.removeDefaultApplication(intentType,application)) {
                throw new ManagerGenericException("Script Failed. removeDefaultApplication API returned false." );
            }
        } catch (URISyntaxException x) {
            throw new ManagerGenericException("URISyntaxException in Samsung55DefaultApplicationManager.removeDefaultApplication", x);
        } catch (SecurityException s) {
            throw new ManagerGenericException("SecurityException in Samsung55DefaultApplicationManager.removeDefaultApplication", s);
        }
    }

    @Override
    public void setDefaultApplication(final String embededAppOrNull, final String controlledApporNull)  throws ManagerGenericException {
        try {
            final Intent intentType = resolveIntent(embededAppOrNull);
            final ComponentName application = parseComponent(controlledApporNull);
            if (!applicationPolicy.setDefaultApplication(intentType, application)) {
                throw new ManagerGenericException("Script Failed. setDefaultApplication API returned false.");
            }
        } catch (URISyntaxException x) {
            throw new ManagerGenericException("URISyntaxException in Samsung55DefaultApplicationManager.setDefaultApplication", x);
        } catch (SecurityException s) {
            throw new ManagerGenericException("SecurityException in Samsung55DefaultApplicationManager.setDefaultApplication", s);
        }
    }
}
