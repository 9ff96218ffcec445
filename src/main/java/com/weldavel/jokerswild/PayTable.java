package com.weldavel.jokerswild;

/**
 * Maps the hand-type codes from GameLogic.getHandName to payout and odds values.
 */
public abstract class PayTable {
	abstract int lookupPayout(int combination);
	abstract int lookupOdds(int combination);
}
