/*
 * Handles the app_restore script command: the first argument is normalized, parsed into key/value
 * settings and handed to the processor's restore. With fewer than one argument it logs the
 * expected format and returns FAILED. Any further arguments are ignored.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.script.ScriptResult;

import commands.ArgumentHandler;
import commands.CommandException;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationDataRestoreApplyHandler implements ArgumentHandler {
  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationDataRestoreApplyHandler.class);
  public static final String NAME = "app_restore";
  public static final String RESTORE = "app_restore";
  private static final int NUMBER_OF_ARGS = 1;
  private final BackupApplicationDataProcessor processor;

  @Inject
  public ApplicationDataRestoreApplyHandler(final BackupApplicationDataProcessor processor) {
    this.processor = processor;
  }

  @Override
  public ScriptResult apply(final String[] args) throws CommandException {
    if (args.length < NUMBER_OF_ARGS) {
      LOGGER.error("Command format \n" + "apply {} \"PackageId1=com.google.settings;path1=' dcard om_settings.data'\""
              + "\n", RESTORE);

      return ScriptResult.FAILED;
    }

    final KeyValueStore settings = new KeyValueStore(StringUtils.normalize(args[0]));

    processor.restore(settings);

    // OK is returned once restore returns; the handler does not inspect any outcome of the restore
    // itself.
    return ScriptResult.OK;
  }
}
