/*
 * A named item with a display label and icon; equality still compares only the inherited name.
 */
package net.alvanex.lockapp.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppItem extends NamedItem implements Serializable {

    public String label;

    public Drawable icon;
}
