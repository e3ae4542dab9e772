package app.devicestorage;

/**
 * Written (stood in no file): the Zebra MX 3.2.1 storage module and StorageModule2 bind it as a singleton
 * (agent.storage.ZebraMx321StorageModule); nothing names a member of it.
 */
public class DeviceStorageHandler {
}
