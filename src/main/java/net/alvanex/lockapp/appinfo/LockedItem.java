/*
 * Holds an app's package name with locked and selected flags. Equality and hashing look only at
 * the package name and ignore case, so items for one package match whatever their flags.
 */
package net.alvanex.lockapp.appinfo;

import java.io.Serializable;

public class LockedItem implements Serializable {

    /**
     * Package name of the application.
     */
    public String packageName;

    /**
     * Whether the app is locked or not.
     */
    public boolean locked;

    public boolean selected;


    public LockedItem() {
    }

    public LockedItem(String packageName, boolean locked) {
        this.packageName = packageName;
        this.locked = locked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means an AppInfo never equals a plain LockedItem, even with the same
        // package.
        if (o == null || getClass() != o.getClass()) return false;

        LockedItem that = (LockedItem) o;

        if (packageName != null) {
            return packageName.equalsIgnoreCase(that.packageName);
        } else if (that.packageName != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps this consistent with the case-insensitive equals: "Com.A" and "com.a"
        // are equal and hash alike.
        return packageName != null ? packageName.toLowerCase().hashCode() : 0;
    }
}
