/*
 * Builds a stack trace element for a frame with no file name and line -1, which StackTraceElement
 * treats as unknown.
 */
package app.coroutine;

/**
 * No line numbers are recorded for frames, so the element names the frame's class and the method
 * that runs its code.
 */
final class StackTraceLookup {

    private StackTraceLookup() {
    }

    static StackTraceElement find(BaseContinuation frame) {
        return new StackTraceElement(frame.getClass().getName(), "invokeSuspend", null, -1);
    }
}
