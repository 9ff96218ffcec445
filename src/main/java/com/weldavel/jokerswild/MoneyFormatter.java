package com.weldavel.jokerswild;

public class MoneyFormatter 
{
	/**
	 * Whole dollars drop the decimals. For example, 1505 gives "$15.05", 1500 gives "$15", and 7
	 * gives "$0.07".
	 */
	public static String format(int cents)
	{
		Integer temp = cents / 100;
		Integer temp2 = cents % 100;
		String result = "$" + temp.toString();
		
		if(temp2 != 0)
		{
			result += ".";
			if(temp2 < 10) result += "0";
			
			result += temp2.toString();
		}
		
		return result;
	}
}
