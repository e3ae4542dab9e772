// Stand-in for the error of Castles' CTOS SDK, which only Castles payment terminals carry.
package CTOS;

public class CtSystemException extends Exception {
    private final int error;

    public CtSystemException(int error) {
        super("CTOS error " + error);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
