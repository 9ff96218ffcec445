/*
 * Holds the pay schedule for Jokers Wild. lookupPayout maps a hand code to its payout per coin,
 * and getHandForRow lists the same eleven codes in descending payout order, so row 0 pays 1000 and
 * row 10 pays 1, as the pay table dialog shows.
 */
package com.weldavel.jokerswild;

public class JokersWildPayTable extends PayTable
{
	/**
	 * Payouts for PokerHandEvaluator's hand codes. Any other code pays 0.
	 */
	@Override
	int lookupPayout(int hand)
	{
		switch(hand)
		{
			case 1: return 1000;
			case 14: return 200;
			case 13: return 100;
			case 3: return 50;
			case 21: return 17;
			case 6: return 7;
			case 7: return 5;
			case 8: return 4;
			case 9: return 3;
			case 10: return 2;
			case 22: return 1;
			default: return 0;
		}
	}
	
	/**
	 * Rows 0-10 run from the top-paying hand down, and any other row gives -1.
	 */
	@Override
	public int getHandForRow(int row)
	{
		// Maps a pay table row to its hand code
		switch(row)
		{
			// Every code returned here also has a case in lookupPayout, so no shown row pays 0.
			case 0: return 1;
			case 1: return 14;
			case 2: return 13;
			case 3: return 3;
			case 4: return 21;
			case 5: return 6;
			case 6: return 7;
			case 7: return 8;
			case 8: return 9;
			case 9: return 10;
			case 10: return 22;
			default: return -1;
		}
	}
}
