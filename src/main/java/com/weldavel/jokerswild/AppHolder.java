package com.weldavel.jokerswild;

public class AppHolder
{
	/**
	 * Holds the application and a ProfileManager built from its application context.
	 */
	GameApplication app;
	ProfileManager prefs;

	public AppHolder(GameApplication app)
	{
		this.app = app;
		this.prefs = new ProfileManager(this.app.getApplicationContext());
	}
}
