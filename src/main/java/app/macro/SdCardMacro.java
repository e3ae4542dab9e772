/*
 * Supplies the sdcard macro by returning PathProvider's SD card root, read again on every call.
 */
package app.macro;

import com.google.inject.Inject;

import app.storage2.PathProvider;

class SdCardMacro extends BaseMacro {

    private final PathProvider dataStore;

    @Inject
    SdCardMacro(PathProvider dataStore) {
        super("sdcard");

        this.dataStore = dataStore;
    }

    @Override
    public String getValue() {
        return dataStore.getSdcardRoot();
    }
}
