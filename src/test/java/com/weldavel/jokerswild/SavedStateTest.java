/*
 * Checks that Settings and a saved game round survive being read back from storage. Settings are
 * read through a fresh Settings object, and also from a version-1 file written by hand. The round
 * is saved with GameDriver and replayed on a started game screen. GameDriver.stopAll runs after
 * every test, including failing ones.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.weldavel.jokerswild.PokerHandEvaluatorTest.c;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @After
    public void stopGames() {
        GameDriver.stopAll();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreReadBack() {
        Settings settings = new Settings(context);
        settings.setBackStyle(Settings.STYLE_FOURTH);
        settings.setCardSound(false);
        settings.setWinSound(false);
        settings.setFullscreen(false);
        settings.setKeepScreenOn(false);
        settings.setTexturedBackground(false);
        settings.setAutoHold(false);
        settings.setTurbo(true);

        Settings read = new Settings(context);
        assertEquals(Settings.STYLE_FOURTH, read.getBackStyle());
        assertFalse(read.isCardSound() || read.isWinSound() || read.isFullscreen() || read.isKeepScreenOn());
        assertFalse(read.isTexturedBackground() || read.isAutoHold());
        assertTrue(read.isTurbo());
    }

    @Test
    public void versionOneSettingsKeepTheLaterOptionsAtTheirDefaults() throws IOException {
        // A version-1 file is the int 1 followed by five booleans, which the assertions below read
        // as back style, card sound, win sound, fullscreen and keep-screen-on; the leading true
        // gives STYLE_ALT.
        DataOutputStream out = new DataOutputStream(context.openFileOutput("settings", Context.MODE_PRIVATE));
        out.writeInt(1);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.close();

        Settings read = new Settings(context);
        assertEquals(Settings.STYLE_ALT, read.getBackStyle());
        assertFalse(read.isCardSound());
        assertTrue(read.isWinSound());
        assertFalse(read.isFullscreen());
        assertTrue(read.isKeepScreenOn());
        // Options the version-1 file lacks take their defaults: textured background and auto-hold
        // on, turbo off.
        assertTrue(read.isTexturedBackground() && read.isAutoHold());
        assertFalse(read.isTurbo());
    }

    /**
     * A saved round in the hold phase with all five cards held: every one of the 10 hands is the
     * same two pair, paying 2 each at $1.
     */
    @Test
    public void savedRoundIsReadBackAndEveryHandIsPaid() throws IOException {
        ProfileManager profiles = GameDriver.newProfile();
        int[] cards = {c(4, 0), c(4, 1), c(9, 0), c(9, 1), c(13, 0)};
        // All five cards are held, so the draw replaces none of them.
        GameDriver.saveRound(profiles, 2, cards, new boolean[] {true, true, true, true, true});

        GameDriver g = GameDriver.start();
        // The button reads Draw because the round resumes in the hold phase.
        assertEquals("Draw", g.button().getText().toString());
        assertEquals(cards[4], g.mainCards()[4]);
        g.draw();
        // Ten hands paying 2 each at $1 give $20, and 5000 + 20 is the $5020 balance.
        assertEquals("Win: $20", g.text(R.id.winLbl));
        assertEquals("Balance: $5020", g.text(R.id.balanceLbl));
    }
}
