/*
 * Defines the three values On, Off and Auto, with no fields or behaviour.
 */
package com.ralrodor.pdf.converter.draw.data;

public enum AutoMode {
    On, Off, Auto
}
