/*
 * Applies the stored maximum time off to the managed profile through DevicePolicyManager when an
 * apply message arrives, and resets it to 0 on rollback or agent wipe. The value comes from
 * MaximumTimeOffSetting, which is also passed to ReportingFeature. The admin component identifies
 * the calling admin to the platform.
 */
package workprofile;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class WorkProfileComplianceFeature extends ReportingFeature {
  private final ComponentName adminComponent;
  private final MaximumTimeOffSetting maximumTimeOffSetting;
  private final DevicePolicyManager devicePolicyManager;

  @Inject
  public WorkProfileComplianceFeature(FeatureReportService reportService,
                                      @Admin ComponentName adminComponent,
                                      MaximumTimeOffSetting maximumTimeOffSetting,
                                      DevicePolicyManager devicePolicyManager) {
    super(reportService, maximumTimeOffSetting);
    this.adminComponent = adminComponent;
    this.maximumTimeOffSetting = maximumTimeOffSetting;
    this.devicePolicyManager = devicePolicyManager;
  }

  @Override
  @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
  public void apply() {
    // Converts seconds to milliseconds, so a stored 3600 becomes 3600000. TimeUnit saturates at
    // Long.MAX_VALUE instead of overflowing, and an absent setting gives 0.
    devicePolicyManager.setManagedProfileMaximumTimeOff(
        adminComponent,
        TimeUnit.SECONDS.toMillis(maximumTimeOffSetting.getMaximumTimeOff()));
  }

  @Override
  protected FeatureType getPayloadType() {
    return FeatureType.WORK_PROFILE_COMPLIANCE;
  }

  @Override
  @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
  public void rollback() {
    // To the platform, 0 means no time-off limit, so rollback removes the restriction.
    devicePolicyManager.setManagedProfileMaximumTimeOff(adminComponent, 0);
  }

  @Override
  @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
  public void wipe() {
    // Performs the same reset as rollback, but in response to the agent wipe message.
    devicePolicyManager.setManagedProfileMaximumTimeOff(adminComponent, 0);
  }
}
