/*
 * Checks that FeatureCard.sortByOrder sorts cards by their order value and leaves cards with equal
 * order in the order they were added, as a stable sort does.
 */
package net.alvanex.lockapp.success;

import static org.junit.Assert.assertEquals;

import net.alvanex.lockapp.success.FeatureCard.CardType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The success screen shows its cards by their order, ties in the order they were added. */
public class FeatureCardTest {

    @Test
    public void sortsByOrderKeepingTiesInPlace() {
        List<FeatureCard> cards = new ArrayList<>();
        // Orders 3, 1, 2, 1: the two order-1 cards keep their input order (lock options, then
        // security question), followed by order 2 (prevent uninstall) and order 3 (theme).
        int[] orders = {3, 1, 2, 1};
        CardType[] types = {CardType.TYPE_THEME, CardType.TYPE_LOCK_OPTIONS, CardType.TYPE_PREVENT_UNINSTALL, CardType.TYPE_SECURITY_QUESTION};
        for (int i = 0; i < orders.length; i++) cards.add(new FeatureCard(0, 0, 0, 0, orders[i], types[i]));

        FeatureCard.sortByOrder(cards);
        List<CardType> sorted = new ArrayList<>();
        for (FeatureCard card : cards) sorted.add(card.getType());
        assertEquals(Arrays.asList(CardType.TYPE_LOCK_OPTIONS, CardType.TYPE_SECURITY_QUESTION,
                CardType.TYPE_PREVENT_UNINSTALL, CardType.TYPE_THEME), sorted);
    }
}
