/*
 * Opens a store page by app id: 0 opens the more-games listing, and any other id picks a package
 * name passed to MarketLinks.openAppPage.
 */
package com.weldavel.jokerswild;

import android.app.Activity;

public class StoreLauncher
{
	public static void openStoreListing(Activity context, int appId)
	{
		if(appId == 0) MarketLinks.openMoreGames(context);
		else
		{
			String packageName = "videopokerclassicfree";
			// Ids without a case, such as 6 or anything above 9, keep the default name.
			switch(appId)
			{
				case 1: packageName = "upgradepokerfree"; break;
				case 2: packageName = "reddogfree"; break;
				case 3: packageName = "pokersolitairefree"; break;
				case 4: packageName = "pickapairvideopokerfree"; break;
				case 5: packageName = "videodoubledownstudpokerfree"; break;
				case 7: packageName = "freecell"; break;
				case 8: packageName = "spidersolitairefree"; break;
				case 9: packageName = "vegassolitairefree"; break;
			}
			
			MarketLinks.openAppPage(context, packageName);
		}
	}
}
