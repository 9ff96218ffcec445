/*
 * Exercises ProfileManager and PlayerData directly, without any screens. It covers chip balances
 * kept in cents, profile slots saved and read back by a fresh manager, and PlayerData's stream
 * format. The last test opens store pages by numeric id through StoreLauncher and reads each
 * started intent with ProfilesTest.started.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chipsMoveOnlyWithinTheBalance() {
        ProfileManager profiles = new ProfileManager(context);
        profiles.createSlot("Ann");
        // Balances are in cents: a new slot holds 500000, or $5000, so one cent more is refused
        // and leaves the balance as it was, while the exact amount empties it.
        assertFalse(profiles.deductChips(500001));
        assertEquals("$5000", profiles.getChipsText());
        assertTrue(profiles.deductChips(500000));
        assertEquals("$0", profiles.getChipsText());
        // 1505 cents shows as $15.05, whereas whole-dollar balances drop the cents, as $0 and
        // $5000 show.
        profiles.addChips(1505);
        assertEquals("$15.05", profiles.getChipsText());
        profiles.resetSelectedChips();
        assertEquals("$5000", profiles.getChipsText());
    }

    @Test
    public void profilesAreSelectedRenamedDeletedAndReadBack() {
        ProfileManager profiles = new ProfileManager(context);
        profiles.createSlot("Ann");
        // An empty name becomes Player, and the new slot becomes the selected one, so getName
        // reports it at once.
        profiles.createSlot("");
        assertEquals("Player", profiles.getName());
        profiles.select(0);
        // Renaming to an empty string keeps the old name instead of falling back to Player.
        profiles.renameSelected("");
        assertEquals("Ann", profiles.getName());
        profiles.renameSelected("Bea");
        profiles.deductChips(100);
        profiles.saveSelected();

        // A fresh manager reads the saved slots in creation order and starts with none selected;
        // each summary prints the name and the balance on two lines, with Bea down 100 cents, or
        // $1.
        ProfileManager read = new ProfileManager(context);
        assertEquals(2, read.count());
        assertFalse(read.hasSelection());
        assertEquals("Bea\n$4999", read.getSummaries()[0].toString());
        assertEquals("Player\n$5000", read.getSummaries()[1].toString());

        read.select(1);
        // Deleting also removes the slot from storage, as the third manager's count of 1 shows.
        read.deleteSelected();
        assertFalse(read.hasSelection());
        assertEquals(1, new ProfileManager(context).count());
    }

    @Test
    public void playerDataStreamRoundTrip() throws IOException {
        PlayerData data = new PlayerData("Ann");
        data.chips = 1234;
        data.peakChips = 9999;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        data.write(new DataOutputStream(bytes));

        PlayerData read = new PlayerData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("Ann", read.name);
        assertEquals(1234, read.chips);
        assertEquals(9999, read.peakChips);
    }

    @Test
    public void storeLauncherOpensEachAppsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Each id maps to the URL at the same index of expected; id 0 opens the publisher search
        // rather than a single app.
        int[] ids = {0, 2, 9, 6};
        String[] expected = {"market://search?q=com.weldavel", "market://details?id=com.weldavel.reddogfree",
                "market://details?id=com.weldavel.vegassolitairefree", "market://details?id=com.weldavel.videopokerclassicfree"};
        for (int i = 0; i < ids.length; i++) {
            StoreLauncher.openStoreListing(activity, ids[i]);
            assertEquals(Intent.ACTION_VIEW + " " + expected[i], ProfilesTest.started(activity));
        }
    }
}
