package apn;

/**
 * An APN property that the device's APN manager can't hold; names the property.
 */
public class ApnUnsupportedPropertyException extends ApnException {
    private final String unsupportedProperty;

    public ApnUnsupportedPropertyException(final String unsupportedProperty) {
        super("Unsupported APN property: " + unsupportedProperty);
        this.unsupportedProperty = unsupportedProperty;
    }

    public String getUnsupportedProperty() {
        return unsupportedProperty;
    }
}
