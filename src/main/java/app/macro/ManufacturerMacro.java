package app.macro;

import app.util2.BuildInformation;

import com.google.inject.Inject;

/**
 * Returns the device manufacturer
 */
public class ManufacturerMacro extends BaseMacro {
    private final BuildInformation buildInfo;

    /**
     * Creates a new instance of the object.
     *
     * @param buildInfo an instance to check the current manufacturer.
     */
    @Inject
    public ManufacturerMacro(final BuildInformation buildInfo) {
        super("manufacturer");
        this.buildInfo = buildInfo;
    }

    @Override
    public String getValue() {
        // Returns the raw manufacturer in its original case. ManufacturerNameResolver compares it
        // ignoring case.
        return buildInfo.getManufacturer();
    }
}
