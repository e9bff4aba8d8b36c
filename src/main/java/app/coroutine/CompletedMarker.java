/*
 * A single-constant enum that fails fast: getContext and resumeWith both throw
 * IllegalStateException, so any late use of a finished frame shows up at once. toString gives the
 * same message for debugging.
 */
package app.coroutine;

import async.ExecutionContext;
import async.Resumable;

/**
 * Stands in for the intercepted wrapper of a frame that has finished; it must never be used again.
 */
public enum CompletedMarker implements Resumable<Object> {
    INSTANCE;

    @Override
    public ExecutionContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public String toString() {
        return "This continuation is already complete";
    }
}
