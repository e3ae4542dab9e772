/*
 * Profile-apply command named schedulescripts whose only work is to pass the
 * FeatureBinding-qualified PayloadManager to ProfileApplyCommand; Companion is an empty holder
 * with a single static instance.
 */
package zalrevan;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import commands.ProfileApplyCommand;

public final class ScheduleScriptsSettings extends ProfileApplyCommand {
  public static final Companion Companion = new Companion();
  public static final String NAME = "schedulescripts";

  @Inject
  public ScheduleScriptsSettings(@FeatureBinding PayloadManager featureProcessor) {
    super(featureProcessor);
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
