/*
 * Gives the widgets' generated attribute arrays the names they look them up by, so the font type
 * and the alpha are each read at index 0.
 */
package net.alvanex.lockapp;

/**
 * Attribute sets that the custom widgets read: index 0 of {@link #attributes} is the font type
 * (0/1 regular, 2 bold, 3 hairline, 4 light, 5 semi-bold, 6 extra-bold, 7 Avenir heavy, 8 Avenir black),
 * index 0 of {@link #ALPHA_ATTRS} the view's alpha.
 */
public class AppStyleable {
    public static final int[] attributes = R.styleable.FontView;
    public static final int[] ALPHA_ATTRS = R.styleable.AlphaView;
}
