package app.devicestorage;

/**
 * Written (stood in no file): the Zebra Plus storage module binds it as a singleton
 * (agent.storage.ZebraPlusStorageModule); nothing names a member of it.
 */
public class ZebraPlusStorageHandler {
}
