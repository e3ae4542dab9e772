/*
 * Adds no bindings of its own: the listed SONY, KYOCERAPS and GALMERIO models inherit
 * BasePolicyModule's names and codes unchanged, including LOCKDOWN 406 and VPN 411.
 */
package policy.feature;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.SONY_MDM2,
        DeviceModel2.SONY_MDM3,
        DeviceModel2.SONY_MDM4,
        DeviceModel2.SONY_MDM7,
        DeviceModel2.SONY_MDM71,
        DeviceModel2.SONY_MDM8,
        DeviceModel2.GALMERIO_MDM1,
        DeviceModel2.GALMERIO_MDM2,
        DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.SONY, Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("ds-reporting")
public class SonyGalmerioPolicyModule extends BasePolicyModule {
}
