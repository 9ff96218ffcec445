/*
 * Launches store pages and a fixed website through ACTION_VIEW intents. The click-listener
 * factories capture the activity and use it as the context for those launches.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the store and the website with an ACTION_VIEW intent. A device with nothing to handle the
 * link ignores the tap.
 */
public class MarketLinks
{
	private static void open(Context context, String uri)
	{
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException anfe) {
		}
	}

	/**
	 * app is the part of the package name after "com.weldavel.", e.g. "videopoker".
	 */
	public static void openAppPage(Context context, String app)
	{
		// The fixed package prefix is joined to app, so the details page of that one app opens.
		open(context, "market://details?id=com.weldavel." + app);
	}

	public static void openMoreGames(Context context)
	{
		// Searches the store for the package prefix, which lists every app under it.
		open(context, "market://search?q=com.weldavel");
	}

	/**
	 * The activity and app are captured as finals, and each click builds a new intent from them.
	 */
	public static OnClickListener appPageClickListener(final Activity activity, final String app)
	{
		return new OnClickListener() {
			public void onClick(View v) {
				openAppPage(activity, app);
			}
		};
	}

	public static OnClickListener marketClickListener(final Activity activity)
	{
		return new OnClickListener() {
			public void onClick(View v) {
				openMoreGames(activity);
			}
		};
	}

	public static OnClickListener websiteClickListener(final Activity activity)
	{
		return new OnClickListener() {
			public void onClick(View v) {
				open(activity, "http://www.weldavel.com");
			}
		};
	}
}
