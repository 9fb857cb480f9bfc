/*
 * Holds the icon, title, text and button string resource ids, the sort position and the kind of
 * one card on the success screen, and sorts a list of cards by that position. The fields are
 * package-private; SuccessActivity reads type and order directly when building, sorting and
 * dispatching taps.
 */
package net.alvanex.lockapp.success;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeatureCard {
int iconRes;
int titleRes;
int textRes;
int buttonTextRes;
int order;
CardType type;

    /**
     * Leaves every resource id and order at 0 and type null.
     */
    public FeatureCard() {

    }

    public FeatureCard(int iconRes, int titleRes, int textRes, int buttonTextRes, int order, CardType type) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.buttonTextRes = buttonTextRes;
        this.order = order;
        this.type = type;
    }

    /**
     * Sorts in place, ascending. For orders 3 and 1 the comparator returns 2, so the card with
     * order 1 comes first. Collections.sort is stable, so cards with equal order keep their
     * insertion order, and a null element compares equal to anything.
     */
    public static void sortByOrder(List<FeatureCard> cards) {
        Collections.sort(cards, new Comparator<FeatureCard>() {
            @Override
            public int compare(FeatureCard card, FeatureCard card1) {
                if (card == null || card1 == null) {
                    return 0;
                }

                return card.order - card1.order;
            }
        });
    }


    public int getButtonTextRes() {
        return buttonTextRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public CardType getType() {
        return type;
    }

    public enum CardType {
        TYPE_THEME("Customize Bear Lock"),
        TYPE_PREVENT_UNINSTALL("Seecure Bear Lock"),
        TYPE_LOCK_OPTIONS("Lock options"),
        TYPE_SECURITY_QUESTION("Security question"),
        TYPE_RATE("Rating"),
        TYPE_AD("Ad");

        /**
         * The label is what tap analytics receive and what toString returns.
         */
        private final String label;

            CardType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
