/*
 * Implements FactoryResetPolicy by delegating directly to the injected RestrictionPolicy;
 * setFactoryResetEnabled passes back that call's boolean result unchanged, and
 * isFactoryResetEnabled reports the policy's current allowance.
 */
package app.featuredisable;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class KnoxFactoryResetPolicy implements FactoryResetPolicy {
  private final RestrictionPolicy restrictionPolicy;

  @Inject
  public KnoxFactoryResetPolicy(RestrictionPolicy restrictionPolicy) {
    this.restrictionPolicy = restrictionPolicy;
  }

  @Override
  public boolean setFactoryResetEnabled(boolean enable) {
    return restrictionPolicy.allowFactoryReset(enable);
  }

  @Override
  public boolean isFactoryResetEnabled() {
    return restrictionPolicy.isFactoryResetAllowed();
  }
}
