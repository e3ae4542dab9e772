/*
 * Apply command that passes the WorkProfileBinding-qualified PayloadManager, which is the
 * compliance feature, to ProfileApplyCommand.
 */
package workprofile;

import app.feature.PayloadManager;
import commands.ProfileApplyCommand;

import com.google.inject.Inject;

public class WorkProfileComplianceSetting extends ProfileApplyCommand {
  @Inject
  public WorkProfileComplianceSetting(@WorkProfileBinding PayloadManager payloadManager) {
    super(payloadManager);
  }
}
