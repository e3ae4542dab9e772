/*
 * A runtime type annotation that lists the device modes a module class applies to;
 * ModuleConfigurationFactory reads it into the afwReady set of the configuration.
 */
package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.policy.DeviceModel2;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagedModes {

  public static final DeviceModel2[] defaultManagedModes = {DeviceModel2.AFW_COPE_MANAGED_DEVICE,
      DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE,
      DeviceModel2.AFW_MANAGED_PROFILE,
      DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE};
  /**
   * A bare annotation with no value gives these five modes, while a class without the annotation
   * gets an empty set.
   */
  DeviceModel2[] value() default {DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
      DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE,
      DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE};
}
