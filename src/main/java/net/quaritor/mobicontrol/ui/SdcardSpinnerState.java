package net.quaritor.mobicontrol.ui;

/**
 * The rows of the debug screen's SD card spinner. Written from its caller (SdCardSpinnerAdapter):
 * a row's position is its id, the first five are the SdCardState ordinals (the card's state, the
 * row that the spinner shows it on), the last two are actions only; a position that is no row
 * reads as SPINNER_UNKNOWN.
 */
enum SdcardSpinnerState {
    SPINNER_UNKNOWN,
    SPINNER_MOUNTED,
    SPINNER_UNMOUNTED,
    SPINNER_REMOVED,
    SPINNER_USB_SHARED,
    SPINNER_USB_DISABLE,
    SPINNER_FORMAT;

    static SdcardSpinnerState fromInt(int id) {
        SdcardSpinnerState[] states = values();
        return id >= 0 && id < states.length ? states[id] : SPINNER_UNKNOWN;
    }
}
