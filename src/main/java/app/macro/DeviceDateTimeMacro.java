package app.macro;

import app.util2.DateUtils2;

import javax.inject.Inject;

/**
 * Macro for the current device date and time
 */
public class DeviceDateTimeMacro extends BaseMacro {
    private static final String NAME = "device_date_time";

    /**
     * Contructor
     */
    @Inject
    protected DeviceDateTimeMacro() {
        super(NAME);
    }

    @Override
    public String getValue() {
        // Evaluated per expansion, so each string gets the timestamp of that moment.
        return DateUtils2.getCurrentTimestamp();
    }
}
