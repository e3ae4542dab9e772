/*
 * Persists one boolean, the calendar sync setting, in the preference store named sony-eas-prefs,
 * and tells a stored value apart from none. Each accessor is synchronized on the instance, so a
 * read and a commit from different threads don't interleave.
 */
package email.sync;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ValueLookup;
import app.util2.PreferenceStore;
import app.util2.PreferenceEditor;

public class SonyEasPreferences
{
    public static final String PREFS_NAME = "sony-eas-prefs";
    public static final String CALENDAR_SYNC_KEY = "calendar-sync";

    private final PreferenceStore prefs;

    @Inject
    public SonyEasPreferences( final ValueLookup vals )
    {
        prefs = vals.resolveDefault( PREFS_NAME );
    }

    public synchronized void clearCalendarSync()
    {
        // After removal, getCalendarSync returns absent until setCalendarSync is called again.
        prefs.commit( new PreferenceEditor( false ).remove( CALENDAR_SYNC_KEY ) );
    }

    /**
     * check if account-wide calendar sync is enabled
     * @return no result if no calendar sync setting has been saved
     */
    public synchronized Optional<Boolean> getCalendarSync()
    {
        // contains is checked first because the false default of getBoolean can't be told apart
        // from a stored false.
        if ( prefs.contains( CALENDAR_SYNC_KEY ) )
            return Optional.of( prefs.getBoolean( CALENDAR_SYNC_KEY, false ) );

        return Optional.absent();
    }

    public synchronized void setCalendarSync( final boolean enabled )
    {
        prefs.commit( new PreferenceEditor( false ).putBoolean( CALENDAR_SYNC_KEY, enabled ) );
    }
}
