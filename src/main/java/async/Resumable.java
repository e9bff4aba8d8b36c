/*
 * The result is an untyped Object, so one call carries either a value or a failure.
 */
package async;

/**
 * A suspended computation that can be resumed with a result: the value, or an
 * OutcomeFailures failure.
 */
public interface Resumable<T> {

    ExecutionContext getContext();

    void resumeWith(Object result);
}
