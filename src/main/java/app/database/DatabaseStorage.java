package app.database;

/**
 * Written (stood in no file): the Motorola storage module (agent.storage.MotorolaStorageModule)
 * binds it as a singleton; nothing names a member of it.
 */
public class DatabaseStorage {
}
