/*
 * Sets the system locale through the enterprise service connection built from the injected
 * context, passing language, country and variant as separate strings.
 */
package locale;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import app.admin.EnterpriseServiceConnection;

public final class ContextLocaleManager extends SystemLocaleManager {

    private final Context context;

    @Inject
    public ContextLocaleManager(Context context) {
        this.context = context;
    }

    @Override
    public boolean canChangeLocale() {
        return true;
    }

    @WorkerThread
    @Override
    public boolean setLocale(Locale locale) {
        try {
            // A null locale returns false without contacting the service.
            if (locale != null) {
                try {
                    return EnterpriseServiceConnection.getInstance(context).getService().applySystemLocale(
                        locale.getLanguage(), locale.getCountry(), locale.getVariant()
                    );
                } catch (Exception e) {
                    // Every exception from getting the connection or from the call is wrapped, so
                    // callers see a single exception type.
                    throw new ManagerGenericException("Insufficient security permissions ", e);
                }
            } else {
                return false;
            }
        } catch (Throwable thrown) {
            // The wrapped exception leaves undeclared, so callers receive it even though setLocale
            // has no throws clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T)thrown; }
}
