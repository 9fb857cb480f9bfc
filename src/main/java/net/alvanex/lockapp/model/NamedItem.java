/*
 * A serializable item keyed by name, with visible and checked flags; two items are equal when
 * their names match with case ignored.
 */
package net.alvanex.lockapp.model;

import java.io.Serializable;

public class NamedItem implements Serializable {

    public String name;
    public boolean visible;
    public boolean checked;

    public NamedItem() {
    }

    public NamedItem(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        // Comparing exact classes means a NamedItem never equals an AppItem with the same name.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        NamedItem namedItem = (NamedItem) other;

        return name != null ? name.equalsIgnoreCase(namedItem.name) : namedItem.name == null;
    }

    @Override
    public int hashCode() {
        // Lowercasing keeps the hash in step with case-insensitive equals, so "Mail" and "mail"
        // hash alike; a null name hashes to 0.
        return name != null ? name.toLowerCase().hashCode() : 0;
    }
}
