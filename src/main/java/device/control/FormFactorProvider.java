/*
 * Reports the device form factor, either PHONE or TABLET.
 */
package device.control;

public interface FormFactorProvider {
    enum FormFactor {PHONE, TABLET}
    FormFactor getFormFactor();
}
