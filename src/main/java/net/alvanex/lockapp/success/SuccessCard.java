/*
 * Represents one card as four integer resource ids, a sort position and a card kind. Cards are
 * built with the full constructor, reordered in place by sortByPosition, and then read through the
 * getters.
 */
package net.alvanex.lockapp.success;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SuccessCard {
    public SuccessCard(int iconRes, int titleRes, int textRes, int buttonRes, int position, CardType type) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.buttonRes = buttonRes;
        this.position = position;
        this.type = type;
    }

    /**
     * Leaves every id and the position at zero and the type null.
     */
    public SuccessCard() {
    }

    public enum CardType {
        TYPE_THEME("Customize Bear Lock"),
        TYPE_PREVENT_UNINSTALL("Seecure Bear Lock"),
        TYPE_LOCK_OPTIONS("Lock options"),
        TYPE_SECURITY_QUESTION("Security question"),
        TYPE_RATE("Rating"),
        TYPE_AD("Ad");

        private final String label;

        CardType(String value) {
            label = value;
        }

        /**
         * String conversion of a card type yields its label text, not the constant name.
         */
        public String toString() {
            return label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Sorts the caller's list in place, ascending by position; Collections.sort is stable, so
     * cards with equal positions keep their relative order.
     */
    public static void sortByPosition(List<SuccessCard> list) {
        Collections.sort(list, new Comparator() {
            public int compare(Object paramObject1, Object paramObject2) {
                return compareByPosition((SuccessCard) paramObject1, (SuccessCard) paramObject2);
            }

            public int compareByPosition(SuccessCard card1, SuccessCard card2) {
                // A null on either side counts as equal; otherwise positions 1 and 3 give 1 - 3 =
                // -2, placing card1 first.
                return card1 != null && card2 != null ?
                        card1.position - card2.position
                        : 0;
            }
        });
    }

    int iconRes;
    int titleRes;
    int textRes;
    int buttonRes;
    /**
     * Used only for ordering; no getter exposes it.
     */
    int position;
    CardType type;

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getButtonRes() {
        return buttonRes;
    }

    public CardType getType() {
        return type;
    }
}
