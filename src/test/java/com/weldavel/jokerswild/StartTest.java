/*
 * Starts whatever activity the manifest names as launcher, using the package manager's launch
 * intent, and checks that it is MainMenu showing the welcome text when no profiles are saved.
 * Because the class is looked up from the intent, a change to the manifest's launcher fails here
 * even though no other test names it.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsWelcomeWithoutProfiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started " + activity.getClass().getSimpleName() + " as the launcher activity");
        assertEquals(MainMenu.class, activity.getClass());
        // With no profiles the welcome instruction shows and the select prompt hides, the reverse
        // of what ProfilesTest sees.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beginInstructLbl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.selectProfilePromptLbl).getVisibility());
    }
}
