package app.permissions;

/**
 * Twelve custom messages about the agent's permissions, one method each. Written from its
 * implementers: {@link PermissionSilentLogger} only logs them, PermissionMessageSender posts each
 * as a CUSTOM_MESSAGE event.
 */
public interface CustomMessageSender {
    void sendCustomMessage1();

    void sendCustomMessage2();

    void sendCustomMessage3();

    void sendCustomMessage4();

    void sendCustomMessage5();

    void sendCustomMessage6();

    void sendCustomMessage7();

    void sendCustomMessage8();

    void sendCustomMessage9();

    void sendCustomMessage10();

    void sendCustomMessage11();

    void sendCustomMessage12();
}
