/*
 * A single-constant enum, so its one instance stands for an empty result.
 */
package base;

/**
 * The result type of a computation that returns nothing.
 */
public enum NoValue {
    INSTANCE
}
