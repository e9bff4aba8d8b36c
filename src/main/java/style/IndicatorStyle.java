/*
 * A plain enum with two constants and no fields or behaviour.
 */
package style;

/**
 * How indicator dots are laid out. DROP leaves room above and after the dots for a dot to drop
 * into.
 */
public enum IndicatorStyle {
    NONE, DROP
}
