/*
 * A keyed lookup of context entries; a key's type parameter fixes the entry type that get returns
 * for it.
 */
package async;

/**
 * The entries a computation runs with, looked up by key.
 */
public interface ExecutionContext {

    /**
     * Returns the entry stored under key, or null when there is none.
     */
    <E extends Entry> E get(Key<E> key);

    interface Key<E extends Entry> {
    }

    interface Entry {
    }
}
