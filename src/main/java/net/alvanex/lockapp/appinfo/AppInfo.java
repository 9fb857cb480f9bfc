package net.alvanex.lockapp.appinfo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo extends LockedItem implements Serializable
{
	/**
	 * Keep this value fixed; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 12345678912L; 

    /** Display label for the application. */
    public String label;

    /** Icon of the application. */
    public transient Drawable icon;

    public long size;

    public AppInfo()
    {
    }

}
