/*
 * Holds the shared steps for scoring a five-card poker hand and leaves the pay table lookups to
 * subclasses. A card's rank is its number reduced by 13 until it is 13 or less, and its suit is
 * the block of 13 the number falls in. evaluate calls loadHand, which fills cards, a sorted copy
 * and sorted ranks. The is-methods read those arrays, so they answer for the current hand only
 * after loadHand has run on it.
 */
package com.weldavel.jokerswild;

import java.util.Arrays;

public abstract class HandEvaluator {
	protected int[] cards;
	protected int[] ranks;
	protected int[] sortedCards;
	protected PayTable payTable;

	public HandEvaluator() {
		cards = new int[5];
		sortedCards = new int[5];
		ranks = new int[5];	
	}

	public int evaluate(int[] cards) {
		return loadHand(cards);
	}

	/**
	 * Code 0, the no-win result, pays 0 without consulting payTable.
	 */
	public int getPayout(int handType) {
		return handType != 0 ? payTable.lookupPayout(handType) : 0;
	}

	abstract int getPayTablePayout(int hand);
	abstract int getPayTableHand(int row);
	abstract int getPayTableSize();
	
	
	/**
	 * Relies on ranks being sorted ascending. Besides runs such as 3,4,5,6,7 it accepts the
	 * ace-high run 1,10,11,12,13, where the ace is rank 1.
	 */
	protected boolean isStraight() {
		int topRank = ranks[0];
		if(ranks[0] == 1 && ranks[1] == 10 && ranks[2] == 11 && ranks[3] == 12 && ranks[4] == 13) {
			return true;
		}
		for(int i = 1; i < 5; i++) {
			if(ranks[i] != topRank + i) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Example: 40 becomes 27, then 14, then 1. Values of 13 or less, including 0, are returned
	 * unchanged.
	 */
	protected int toRank(int card) {
		while(card > 13) {
			card -= 13;
		}
		return card;
	}
	
	/**
	 * Counts cards of this rank across the four suits, so three or four of the rank also count as
	 * a pair.
	 */
	protected boolean hasPairOf(int pairNum) {
		int count = 0;
		int other1 = pairNum + 13;
		int other2 = other1 + 13;
		int other3 = other2 + 13;
		for(int i = 0; i < 5; i++) {
			if(cards[i] == pairNum || cards[i] == other1 || cards[i] == other2 || cards[i] == other3) {
				count++;
			}
		}
		return count >= 2;
	}

	protected boolean isFlush() {
		// Each suit is a block of 13 consecutive card numbers.
		int firstSuit = (cards[0] - 1) / 13;
		for(int i = 1; i < 5; i++) {
			if(firstSuit != (cards[i] - 1) / 13) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts distinct ranks that hold two or more cards, so four of one rank counts only once.
	 */
	protected boolean isTwoPair() {
		int pairCount = 0;
		for(int i = 1; i <= 13; i++) {
			if(hasPairOf(i)) {
				pairCount++;
			}
			if(pairCount >= 2) {
				return true;
			}
		}
		return false;
	}

	protected boolean isThreeOfAKind() {
		for(int i = 1, other1 = 14, other2 = 27, other3 = 40; i < 14; i++, other1++,
				other2++, other3++) {
			int matchCount = 0;
			for(int j = 0; j < 5; j++) {
				if(cards[j] == i || cards[j] == other1 || cards[j] == other2 || cards[j] == other3) {
					matchCount++;
				}
				if(matchCount >= 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The outer loop keeps going after a match, so topThirdKindIndex ends as the highest rank with
	 * three or more cards. A pair of a different rank must then also be present.
	 */
	protected boolean isFullHouse() {
		int topThirdKindIndex = -1;
		for(int i = 1, other1 = 14, other2 = 27, other3 = 40; i <= 13; i++, other1++,
				other2++, other3++) {
			int matchCount = 0;
			for(int j = 0; j < 5; j++) {
				if(cards[j] == i || cards[j] == other1 || cards[j] == other2 || cards[j] == other3) {
					matchCount++;
				}
				if(matchCount >= 3) {
					topThirdKindIndex = i;
					break;
				}
			}
		}
		if(topThirdKindIndex != -1) {
			for(int i = 1; i <= 13; i++) {
				if(i != topThirdKindIndex && hasPairOf(i)) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isFourOfAKind() {
		for(int i = 1, other1 = 14, other2 = 27, other3 = 40; i < 14; i++, other1++,
				other2++, other3++) {
			int matchCount = 0;
			for(int j = 0; j < 5; j++) {
				if(cards[j] == i || cards[j] == other1 || cards[j] == other2 || cards[j] == other3) {
					matchCount++;
				}
				if(matchCount >= 4) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isRoyalFlush() {
		return ranks[0] == 1 && isFlush() && ranks[1] == 10 && ranks[2] == 11 &&
			ranks[3] == 12 && ranks[4] == 13;
	}

	/**
	 * ranks and sortedCards are sorted separately, so index i in one need not describe the same
	 * card as index i in the other. This base version returns -1, and evaluate passes that value
	 * on.
	 */
	protected int loadHand(int[] cards) {
		for(int i = 0; i < 5; i++) {
			this.sortedCards[i] = this.cards[i] = cards[i];
			ranks[i] = toRank(this.cards[i]);
		}
		
		Arrays.sort(sortedCards);
		Arrays.sort(ranks);
		return -1;		
	}
}
