package ellenor;

public interface ElleNorAccessManager {
    void enable();
    void disable();
    boolean isEnabled();
}
