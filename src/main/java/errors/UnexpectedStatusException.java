package errors;

/**
 * Thrown by a switch over an enum when a constant has no case (a constant added without its
 * case): the state is one the code never expects to meet. Written from its callers
 * (UiNavigatorImpl, UiNavigatorImplKt, OtaUpdateCommand), which throw it with no message.
 */
public class UnexpectedStatusException extends IllegalStateException {

    public UnexpectedStatusException() {
        super("Unexpected status: a constant without a case");
    }
}
