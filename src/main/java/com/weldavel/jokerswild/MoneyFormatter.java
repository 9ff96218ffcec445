/*
 * Formats a cent count as dollars, adding two-digit cents only when nonzero: 1205 gives "$12.05"
 * and 1200 gives "$12".
 */
package com.weldavel.jokerswild;

public class MoneyFormatter 
{
	public static String format(int cents)
	{
		int dollars = cents / 100;
		int remainder = cents % 100;
		String result = "$" + dollars;
		
		if(remainder != 0)
		{
			result += ".";
			if(remainder < 10) result += "0";
			
			result += remainder;
		}
		
		return result;
	}
}
