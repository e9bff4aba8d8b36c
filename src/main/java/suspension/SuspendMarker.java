/*
 * A single sentinel value; a caller tells a suspended step apart by comparing its result with
 * get().
 */
package suspension;

/**
 * Returned by a suspending step that has not finished yet and will be resumed later.
 */
public enum SuspendMarker {
    COROUTINE_SUSPENDED;

    public static Object get() {
        return COROUTINE_SUSPENDED;
    }
}
