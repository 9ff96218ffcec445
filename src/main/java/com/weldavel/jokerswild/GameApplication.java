/*
 * Builds an AppHolder when the application starts and keeps it in the public state field, which
 * the activities read to reach the profiles.
 */
package com.weldavel.jokerswild;

import android.app.Application;

public class GameApplication extends Application {
	
	public AppHolder state;
	
	@Override
	public void onCreate()   {
		super.onCreate();
		this.state = new AppHolder(this);
	}
}
