/*
 * Unchecked exception for a failed initialization; its message names the failing part and the
 * cause, and getCause returns that cause.
 */
package util;

public class InitException extends RuntimeException {

    public InitException(String s, Throwable throwable) {
        super(throwable == null ? s : ("Exception while initializing " + s) + ": " + throwable) ;
        cause = throwable;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    Throwable cause;
}
