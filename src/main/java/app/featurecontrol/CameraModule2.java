/*
 * Tagged disable-camera; the policy hook binds RestrictionController3 to CameraPolicy, unscoped.
 */
package app.featurecontrol;

import app.modules.ModuleId;

@ModuleId(value = "disable-camera")
public class CameraModule2 extends AbstractPolicyModule {

    @Override
    void bindPolicy() {
        bind(RestrictionController3.class).to(CameraPolicy.class);
    }
}
