/*
 * Checks the hand codes PokerHandEvaluator returns for five-card hands, first without the joker
 * and then with it as a wild card. Each assertion builds cards with c and scores them with a fresh
 * evaluator. The expected codes are the contract the evaluator must keep: 1 for the natural royal
 * flush, 21 for four of a kind, 22 for a pair of kings or aces, and 0 for a pair of queens or no
 * hand.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Cards are suit * 13 + rank (rank 1 the ace to 13 the king); 0 is the joker.
 */
public class PokerHandEvaluatorTest {

    /**
     * Encodes a card: c(1, 0) is 1 and c(13, 3) is 3 * 13 + 13 = 52, so real cards fill 1 to 52
     * and never collide with the joker's 0.
     */
    static int c(int rank, int suit) {
        return suit * 13 + rank;
    }

    /**
     * A new evaluator for every hand keeps one result from depending on another.
     */
    static int code(int... cards) {
        return new PokerHandEvaluator().evaluate(cards);
    }

    @Test
    public void naturalHands() {
        assertEquals(1, code(c(1, 2), c(10, 2), c(11, 2), c(12, 2), c(13, 2)));
        assertEquals(3, code(c(9, 1), c(5, 1), c(6, 1), c(7, 1), c(8, 1)));
        assertEquals(21, code(c(13, 0), c(13, 1), c(2, 0), c(13, 2), c(13, 3)));
        assertEquals(6, code(c(3, 0), c(3, 1), c(3, 2), c(5, 0), c(5, 1)));
        assertEquals(7, code(c(1, 3), c(3, 3), c(6, 3), c(9, 3), c(12, 3)));
        // The ace counts both low (A-2-3-4-5) and high (10-J-Q-K-A), and each run gives the
        // straight, code 8.
        assertEquals(8, code(c(1, 0), c(2, 1), c(3, 2), c(4, 3), c(5, 0)));
        assertEquals(8, code(c(10, 0), c(11, 1), c(12, 2), c(13, 3), c(1, 0)));
        assertEquals(9, code(c(7, 0), c(7, 1), c(7, 2), c(2, 0), c(11, 3)));
        assertEquals(10, code(c(4, 0), c(4, 1), c(9, 0), c(9, 1), c(13, 0)));
        assertEquals(22, code(c(13, 0), c(13, 1), c(2, 2), c(5, 3), c(9, 0)));
        assertEquals(22, code(c(1, 0), c(2, 2), c(1, 3), c(5, 3), c(9, 0)));
        assertEquals(0, code(c(12, 0), c(12, 1), c(2, 2), c(5, 3), c(9, 0)));
        assertEquals(0, code(c(2, 0), c(4, 1), c(6, 2), c(8, 3), c(10, 0)));
    }

    @Test
    public void jokerFillsTheBestHand() {
        // Four sevens plus the joker give 14, a code separate from the 21 of four of a kind.
        assertEquals(14, code(c(7, 0), 0, c(7, 1), c(7, 2), c(7, 3)));
        // The joker completes a royal flush, but it scores 13, not the natural royal's 1.
        assertEquals(13, code(c(10, 1), c(11, 1), 0, c(12, 1), c(13, 1)));
        assertEquals(3, code(c(5, 0), c(6, 0), c(8, 0), 0, c(9, 0)));
        assertEquals(21, code(0, c(3, 0), c(3, 1), c(3, 2), c(8, 0)));
        assertEquals(6, code(c(3, 0), c(3, 1), 0, c(5, 2), c(5, 3)));
        assertEquals(7, code(c(2, 2), c(6, 2), c(9, 2), c(12, 2), 0));
        assertEquals(8, code(0, c(5, 0), c(6, 1), c(8, 0), c(9, 3)));
        assertEquals(8, code(c(1, 0), c(2, 1), 0, c(3, 2), c(5, 3)));
        assertEquals(9, code(0, c(7, 0), c(7, 1), c(2, 2), c(11, 3)));
        assertEquals(22, code(0, c(13, 0), c(2, 1), c(5, 2), c(9, 3)));
        // Beside a queen the joker makes at most a pair of queens, which still pays 0, while
        // beside a king it reaches 22.
        assertEquals(0, code(0, c(12, 0), c(2, 1), c(5, 2), c(9, 3)));
    }
}
