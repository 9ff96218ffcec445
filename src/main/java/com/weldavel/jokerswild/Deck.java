/*
 * Draws random card numbers for a hand, rerolling any card recorded as already dealt; the joker is
 * card 0 and can be switched on.
 */
package com.weldavel.jokerswild;

import java.util.Random;

public class Deck {
	private int[] drawnCards = new int[5];
	private Random random;
	public boolean jokersEnabled;

	private boolean isDrawn(int card) {
		boolean result = false;
		for(int i = 0; i < 5; i++) {
			if(card == drawnCards[i]) {
				result = true;
				break;
			}
		}
		return result;
	}

	Deck() {
		clearDrawnCards();
		random = new Random();
		jokersEnabled = false;
	}

	/**
	 * Rerolls until the card matches none of the five recorded ones. At most five of 52 or 53
	 * values are excluded, so the loop always ends.
	 */
	public int drawCard() {
		int randCard;
		// Card 0 is the joker; regular cards are 1 to 52.
		do{
			if( jokersEnabled){
				randCard =  random.nextInt(53);
			}else{
				randCard =  random.nextInt(52) + 1;
			}	
		}while(isDrawn(randCard));
		return randCard;
	}

	public void setDrawnCards(int card1, int card2, int card3, int card4, int card5) {
		drawnCards[0] = card1;
		drawnCards[1] = card2;
		drawnCards[2] = card3;
		drawnCards[3] = card4;
		drawnCards[4] = card5;
	}

	/**
	 * Fills each slot with a value no drawn card can take, so isDrawn then matches nothing.
	 */
	public void clearDrawnCards() {
		for(int i = 0; i < 5; i++) {
			drawnCards[i] = -69;
		}
	}
}
