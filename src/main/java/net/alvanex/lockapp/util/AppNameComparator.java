/*
 * Orders AppItem objects by label with String.compareTo, so the order is case-sensitive and a null
 * label throws.
 */
package net.alvanex.lockapp.util;

import java.util.Comparator;

import net.alvanex.lockapp.model.AppItem;

public class AppNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByName((AppItem)lhs, (AppItem)rhs);
    }

    public int compareByName(AppItem left, AppItem right) {
        return left.label.compareTo(right.label);
    }
}
