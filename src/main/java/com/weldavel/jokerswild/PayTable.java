package com.weldavel.jokerswild;

/**
 * Maps the hand codes from GameLogic.getHandName to payouts, and pay table rows to hand codes.
 */
public abstract class PayTable {
	abstract int lookupPayout(int hand);
	abstract int getHandForRow(int row);
}
