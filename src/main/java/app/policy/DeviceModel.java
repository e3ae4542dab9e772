/*
 * Lists specific device models, each paired with the model string that identifies it; forName maps
 * a reported string back to a constant.
 */
package app.policy;

import com.google.common.base.Optional;

public enum DeviceModel {
    TC55("TC55"),
    SGH_I717("SAMSUNG-SGH-I717"),

    FZ_X1("FZ-X1"),
    FZ_N1("FZ-N1"),
    FZ_A2("FZ-A2A"),
    FZ_A3("FZ-A3"),
    FZ_S1("FZ-S1"),
    FZ_B2("FZ-B2D"),

    IT_G400("IT-G400"),
    DT_X400("DT-X400"),

    KC503("503KC"),
    TB_X704L("Lenovo TB-X704L"),
    T81("T81"),
    T81N("T81N"),
    T81N_UP("T81N_UP"),
    ;

    private final String name;

    DeviceModel(final String name) {
        this.name = name;
    }

    public static Optional<DeviceModel> forName(String name) {
        // Scans in declaration order with a case-insensitive comparison, so "tc55" finds TC55. No
        // match, or a null name, gives absent.
        for (DeviceModel model : values()) {
            if (model.isNameMatches(name)) {
                return Optional.of(model);
            }
        }
        return Optional.absent();
    }

    private boolean isNameMatches(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public String getName() {
        return name;
    }
}
