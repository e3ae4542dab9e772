package net.quaritor.mobicontrol.appcontrol;

/**
 * Starts activities and services and sends broadcasts described by an {@link IntentWrapper}.
 */
public interface IntentLauncher {
    Object startActivity_IoAF18A(IntentWrapper intent);

    /**
     * Unlike the Object-returning variants, this reports failure by throwing
     * IntentLauncherException.
     */
    void startActivity(String agent) throws IntentLauncherException;

    void startActivityForResult(long timeout, IntentWrapper intent);

    void cancelLastActivityForResult();

    Object sendBroadcast_IoAF18A(IntentWrapper intent);

    Object startService_IoAF18A(IntentWrapper intent);

    ComponentName resolveDefaultActivity(IntentWrapper intent);
}
