/*
 * Defines the two values HORIZONTAL and VERTICAL, with no fields or behaviour.
 */
package com.ralrodor.pdf.converter.draw.data;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
