package app.coroutine;

/**
 * Frames link into a chain through getCallerFrame, which ends at null.
 */
public interface StackFrame {
    /**
     * Returns the caller's stack frame, or {@code null} if there is none.
     */
    StackFrame getCallerFrame();

    /**
     * Returns the stack trace element for this frame.
     */
    StackTraceElement getStackTraceElement();

}
