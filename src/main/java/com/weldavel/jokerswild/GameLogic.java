/*
 * Wraps a HandEvaluator so callers can score five-card hands and read the pay table, and maps
 * numeric hand codes to display names. setVariant creates the evaluator. The evaluate, payout and
 * pay table methods pass straight through to that evaluator.
 */
package com.weldavel.jokerswild;

public class GameLogic {
	private int[] hand;
	private int variant;
	private HandEvaluator evaluator;

	/**
	 * Codes 0 to 24 each have a name, code 0 being the no-win result; any other code gives an
	 * empty string.
	 */
	public static String getHandName(int type) {
		switch(type) {
		case 1:
			return "Royal Flush";
		case 3:
			return "Straight Flush";
		case 2:
			return "Four Aces";
		case 4:
			return "Four Jack, Queen or King";
		case 5:
			return "Four 2s through 10s";
		case 6:
			return "Full House";
		case 7:
			return "Flush";
		case 8:
			return "Straight";
		case 9:
			return "Three of a kind";
		case 10:
			return "Two Pairs";
		case 11:
			return "Jacks or Better";
		case 0:
			return "No win";
		case 12:
			return "Four Deuces";
		case 13:
			return "Wild Royal Flush";
		case 14:
			return "Five of a kind";
		case 15:
			return "Four deuces and joker";
		case 16:
			return "Tens or better";
		case 17:
			return "Four 2,3 or 4s";
		case 18:
			return "Four 5s-kings";
		case 19:
			return "Four Aces w/any 234";
		case 20:
			return "2,3 or 4 w/any A234";
		case 21:
			return "Four of a kind";
		case 22:
			return "Kings or Better";
		case 23:
			return "Four Aces or Eights";
		case 24:
			return "Four Sevens";

		default:
			return "";
		}
	}

	public GameLogic() {
		hand = new int[5];
		// A value of -1 marks that setVariant has not been called yet.
		variant = -1;
	}

	/**
	 * Copies the five cards into the reused hand array before evaluating; that array is
	 * overwritten on each call.
	 */
	public int evaluateHand(int card1, int card2, int card3, int card4, int card5) {
		hand[0] = card1;
		hand[1] = card2;
		hand[2] = card3;
		hand[3] = card4;
		hand[4] = card5;
		return evaluator.evaluate(hand);
	}

	/**
	 * Hands the caller's own array to the evaluator without copying it into hand.
	 */
	public int evaluateHand(int[] cards) {
		return evaluator.evaluate(cards);
	}

	public String getVariantName() {
		return "Jokers Wild";
	}

	/**
	 * setVariant must be called before any evaluate, payout or card method; until then evaluator
	 * is null. Every variant value gets a PokerHandEvaluator.
	 */
	public void setVariant(int variant){
		this.variant = variant;
		evaluator = new PokerHandEvaluator();
	}
	
	public int getPayout(int handType){
		return evaluator.getPayout(handType);
	}
	
	/**
	 * Fixed answers for this game: jokers are always in play and deuces are never wild.
	 */
	public boolean hasJokers() {
		return true;
	}

	public boolean hasWildDeuces() {
		return false;
	}
	
	public int getPayTableSize() {
		return evaluator.getPayTableSize();
	}

	public int getPayTablePayout(int hand) {
		return evaluator.getPayTablePayout(hand);
	}

	public int getPayTableHand(int row) {
		return evaluator.getPayTableHand(row);
	}
}
