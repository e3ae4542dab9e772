/*
 * Contract for locale backends. setLocale may block and is meant for a worker thread; it returns
 * whether the change took effect.
 */
package locale;

import androidx.annotation.WorkerThread;

import java.util.Locale;

public interface LocaleManager {

    boolean isAvailable(Locale locale);

    boolean canChangeLocale();

    Locale getLocale();

    @WorkerThread
    boolean setLocale(Locale locale);
}
