/*
 * Picks which of five cards to hold for a hand of a given code. Codes for made hands such as
 * straights, flushes and full houses hold all five. Otherwise deuces and jokers may be held by
 * flag. Then only the largest group of exactly equal ranks is held: four, else three, else every
 * pair.
 */
package com.weldavel.jokerswild;

public class HoldStrategy {
	public boolean holdJokers = false;
	public boolean holdDeuces = false;

	private int[] ranks;

	public HoldStrategy() {
		ranks = new int[5];
	}

	private int toRank(int card) {
		while(card > 13) {
			card -= 13;
		}
		return card;
	}

	private void markFlaggedRanks(boolean[] holds) {
		if(holdDeuces) {
			for(int i = 0; i < 5; i++) {
				if(ranks[i] == 2) {
					holds[i] = true;
				}
			}
		}
		if(holdJokers) {
			for(int i = 0; i < 5; i++) {
				if(ranks[i] == 0) {
					holds[i] = true;
				}
			}
		}
	}

	private boolean hasCountOf(int matchCount, int rank) {
		int count = 0;
		for(int i = 0; i < 5; i++) {
			if(ranks[i] == rank) {
				count++;
			}
		}
		return count == matchCount;
	}

	private boolean markCountedRanks(int matchCount, boolean[] holds) {
		boolean found = false;
		// Starts at rank 1, so jokers, whose rank is 0, never form a group here.
		for(int i = 1; i <= 13; i++) {
			if(hasCountOf(matchCount, i)) {
				markRank(i, holds);
				found = true;
			}
		}
		return found;
	}

	private void markRank(int rank, boolean[] holds) {
		for(int i = 0; i < 5; i++) {
			if(rank == ranks[i]) {
				holds[i] = true;
			}
		}
	}

	private boolean isAlwaysHoldCategory(int type) {
		switch(type) {
		case 1:
		case 3:
		case 6:
		case 7:
		case 8:
		case 13:
		case 14:
		case 15:
		case 19:
		case 20:
			return true;
		}
		return false;
	}

	/**
	 * Only sets entries to true, so the caller must clear holds first. Groups must match the size
	 * exactly. For ranks 5,5,9,9,13, the passes for 4 and 3 find nothing, and the pass for 2 holds
	 * both pairs.
	 */
	public void markHolds(int[] cards, int type, boolean[] holds) {

		if(isAlwaysHoldCategory(type)) {
			for(int i = 0; i < 5; i++) {
				holds[i] = true;
			}
			return;
		}

		for(int i = 0; i < 5; i++) {
			ranks[i] = toRank(cards[i]);
		}

		markFlaggedRanks(holds);

		if(markCountedRanks(4, holds)) {
			return;
		}
		if(markCountedRanks(3, holds)) {
			return;
		}
		if(markCountedRanks(2, holds)) {
			return;
		}
	}
}
