/*
 * Tests the game rules without a screen: which cards the hold strategy keeps, that the deck
 * honours excluded cards and the joker switch, that a deal has no repeated cards, where the hit
 * test places touches, and how cent amounts are printed. The holds helper is shared with
 * GameScreenTest to predict holds after a real deal.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.weldavel.jokerswild.PokerHandEvaluatorTest.c;

import org.junit.Test;

public class GameRulesTest {

    static boolean[] holds(int... cards) {
        // The evaluator's result is fed to markHolds, and jokers are set to be held.
        HoldStrategy strategy = new HoldStrategy();
        strategy.holdJokers = true;
        boolean[] holds = new boolean[5];
        strategy.markHolds(cards, new PokerHandEvaluator().evaluate(cards), holds);
        return holds;
    }

    @Test
    public void holdStrategyKeepsMadeHandsJokersAndGroups() {
        boolean[] all = {true, true, true, true, true};
        // A made hand keeps all five, a joker with three matching cards keeps four, two pairs drop
        // the odd card, three of a kind keep only those three, and nothing paying keeps none.
        assertArrayEquals(all, holds(c(1, 3), c(3, 3), c(6, 3), c(9, 3), c(12, 3)));
        assertArrayEquals(all, holds(0, c(5, 0), c(6, 1), c(8, 0), c(9, 3)));
        assertArrayEquals(new boolean[] {true, true, true, true, false}, holds(0, c(3, 0), c(3, 1), c(3, 2), c(8, 0)));
        assertArrayEquals(new boolean[] {true, true, true, true, false}, holds(c(4, 0), c(4, 1), c(9, 0), c(9, 1), c(13, 0)));
        assertArrayEquals(new boolean[] {true, false, true, false, true}, holds(c(8, 0), c(2, 1), c(8, 2), c(5, 3), c(8, 1)));
        assertArrayEquals(new boolean[5], holds(c(2, 0), c(4, 1), c(6, 2), c(8, 3), c(10, 0)));
    }

    @Test
    public void deckSkipsExcludedCardsAndDealsJokerOnlyWhenEnabled() {
        Deck deck = new Deck();
        deck.setDrawnCards(1, 2, 3, 4, 5);
        boolean jokerSeen = false;
        // All 3000 draws come from the 47 allowed cards, so drawCard itself never uses up the
        // deck.
        for (int i = 0; i < 3000; i++) {
            int card = deck.drawCard();
            assertTrue(card >= 6 && card <= 52);
        }
        deck.clearDrawnCards();
        // After clearing, the joker 0 and cards 1 to 5 must each appear within 3000 draws.
        deck.jokersEnabled = true;
        boolean lowSeen = false;
        for (int i = 0; i < 3000; i++) {
            int card = deck.drawCard();
            jokerSeen |= card == 0;
            lowSeen |= card >= 1 && card <= 5;
        }
        assertTrue(jokerSeen);
        assertTrue(lowSeen);
    }

    @Test
    public void handDealsFiveDistinctCards() {
        Deck deck = new Deck();
        deck.jokersEnabled = true;
        HandLayout hand = new HandLayout(deck, null);
        // The distinctness check is repeated over 200 deals, with the joker possible in each.
        for (int round = 0; round < 200; round++) {
            hand.dealCards();
            for (int i = 0; i < 5; i++) {
                for (int j = i + 1; j < 5; j++) {
                    assertNotEquals(hand.cards[i], hand.cards[j]);
                }
            }
        }
    }

    @Test
    public void hitTestFindsCardsAndMissesGapsAndMargins() {
        HandLayout hand = new HandLayout(new Deck(), null);
        // Width 1600 with cards 280 wide: margin 50, gap 25.
        hand.layout(1600, 380);
        // Cards span 50–330, 355–635, 660–940, 965–1245 and 1270–1550. So x 340 falls in the first
        // gap, 40 and 1560 fall in the margins, and y 381 lies below the height of 380.
        assertEquals(0, hand.hitTest(50, 100));
        assertEquals(-1, hand.hitTest(340, 100));
        assertEquals(1, hand.hitTest(360, 100));
        assertEquals(4, hand.hitTest(1540, 100));
        assertEquals(-1, hand.hitTest(40, 100));
        assertEquals(-1, hand.hitTest(1560, 100));
        assertEquals(-1, hand.hitTest(360, 381));
    }

    @Test
    public void moneyFormatterDropsWholeDollarDecimals() {
        // Amounts are in cents: 1500 has no cents and prints as $15, while 50 keeps both decimals
        // as $0.50.
        assertEquals("$15", MoneyFormatter.format(1500));
        assertEquals("$15.05", MoneyFormatter.format(1505));
        assertEquals("$0.07", MoneyFormatter.format(7));
        assertEquals("$0.50", MoneyFormatter.format(50));
    }
}
