/*
 * Keeps the application object and builds a ProfileManager from its application context at
 * construction.
 */
package com.weldavel.jokerswild;

public class AppHolder
{
	GameApplication app;
	ProfileManager profiles;

	public AppHolder(GameApplication app)
	{
		this.app = app;
		this.profiles = new ProfileManager(this.app.getApplicationContext());
	}
}
