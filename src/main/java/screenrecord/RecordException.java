/*
 * Error thrown by ScreenRecorder.start; it extends Throwable directly.
 */
package screenrecord;

public class RecordException extends Throwable {
    RecordException(String err) {
        super(err);
    }
}
