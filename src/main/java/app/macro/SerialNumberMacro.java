/*
 * Supplies the serialnum macro by asking PhoneIdentifiers for the serial number each time the
 * value is read.
 */
package app.macro;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;

class SerialNumberMacro extends BaseMacro {

    private final PhoneIdentifiers deviceInfo;

    @Inject
    public SerialNumberMacro(PhoneIdentifiers deviceInfo) {
        super("serialnum");

        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getValue() {
        return deviceInfo.getSerialNumber();
    }
}
