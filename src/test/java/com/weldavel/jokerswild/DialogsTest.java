/*
 * Robolectric tests for the options dialogs and the pay table. Each test starts a GameScreen
 * through GameDriver, opens a dialog from the options menu and works its controls. It then checks
 * the effect on drawn GL calls, window flags, played sounds or held cards, and the values that a
 * new Settings reads back. Many steps also assert that settings the control does not own kept
 * their defaults. After every test, stopAll stops each game the test started.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.weldavel.jokerswild.PokerHandEvaluatorTest.c;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The option dialogs and the pay table, opened from the game's options menu and set through their
 * own controls.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @After
    public void stopGames() {
        // Each started game's logic thread keeps polling until stopped, so games are stopped after
        // every test rather than left running into the next one.
        GameDriver.stopAll();
    }

    /**
     * These are the same five cards that GameRulesTest expects the hold strategy to keep the first
     * four of.
     */
    static final int[] TWO_PAIR = {c(4, 0), c(4, 1), c(9, 0), c(9, 1), c(13, 0)};
    /**
     * Hold flags for saveRound, which writes them only in state 2.
     */
    static final boolean[] ALL = {true, true, true, true, true};

    /**
     * Clicks the options item with the given id and returns the latest dialog Robolectric
     * recorded, so reopening an item yields its new dialog.
     */
    static Dialog menuDialog(GameDriver g, int item) {
        shadowOf(g.activity).clickMenuItem(item);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A new Settings over the application, used to read the values after each control changes.
     */
    static Settings settings() {
        return new Settings(RuntimeEnvironment.getApplication());
    }

    static ShadowSoundPool sounds(GameDriver g) {
        // The sounds object's private soundPool is read by reflection so its shadow can report
        // which resources were played.
        SoundPool pool = ReflectionHelpers.getField(g.field("sounds"), "soundPool");
        return shadowOf(pool);
    }

    @Test
    public void cardBackAndBackgroundAreDrawnAsChosen() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        // The bind entry for texture 14, as the GL proxy records it, is expected only once the
        // fourth back style is chosen.
        TextureManager.Texture[] cards = g.field("cardTextures");
        String altBacks = "glBindTexture:" + ReflectionHelpers.getField(cards[14], "textureId");
        g.frame();
        // On a new profile, neither that back nor glColorPointer is drawn; glColorPointer appears
        // only with the plain background.
        assertFalse(g.calls.contains(altBacks));
        assertFalse(g.calls.contains("glColorPointer"));

        // Menu item 3 opens the dialog that holds both spinners and the sound and window check
        // boxes.
        Dialog dialog = menuDialog(g, 3);
        ((Spinner) dialog.findViewById(R.id.backStyleSpin)).setSelection(Settings.STYLE_FOURTH);
        ((Spinner) dialog.findViewById(R.id.bgSpinner)).setSelection(0);
        // Spinner choices show on the next frame, so one frame is drawn before the GL calls are
        // checked.
        g.frame();
        assertTrue(g.calls.contains(altBacks));
        assertTrue(g.calls.contains("glColorPointer"));
        assertEquals(Settings.STYLE_FOURTH, settings().getBackStyle());
        assertFalse(settings().isTexturedBackground());
        // The card sound setting keeps its default, so the spinners write only their own settings.
        assertTrue(settings().isCardSound());

        ((Spinner) dialog.findViewById(R.id.bgSpinner)).setSelection(1);
        g.frame();
        assertFalse(g.calls.contains("glColorPointer"));
        assertTrue(settings().isTexturedBackground());
    }

    @Test
    public void soundBoxesSwitchClickAndWinSounds() throws Exception {
        // The save resumes in state 2 with all five held, so the draw keeps the two pairs: 10
        // hands × 2 coins × $1 = $20.
        GameDriver.saveRound(GameDriver.newProfile(), 2, TWO_PAIR, ALL);
        GameDriver g = GameDriver.start();
        Dialog dialog = menuDialog(g, 3);
        CheckBox cardSound = (CheckBox) dialog.findViewById(R.id.cardSoundChk);
        CheckBox winSound = (CheckBox) dialog.findViewById(R.id.winSoundChk);
        assertTrue(cardSound.isChecked() && winSound.isChecked());

        cardSound.performClick();
        // Two touches toggle the hold and restore it, so holds are unchanged but two clicks would
        // have played.
        GameScreenTest.touchMainCard(g, 0);
        GameScreenTest.touchMainCard(g, 0);
        assertFalse(sounds(g).wasResourcePlayed(R.raw.click_a));
        assertFalse(settings().isCardSound());
        assertTrue(settings().isFullscreen());
        cardSound.performClick();
        GameScreenTest.touchMainCard(g, 0);
        GameScreenTest.touchMainCard(g, 0);
        assertTrue(sounds(g).wasResourcePlayed(R.raw.click_a));

        winSound.performClick();
        g.draw();
        // The win is still paid and shown with the win sound off.
        assertEquals("Win: $20", g.text(R.id.winLbl));
        assertFalse(sounds(g).wasResourcePlayed(R.raw.good));
        assertFalse(settings().isWinSound());
    }

    /**
     * Tests one bit of the activity window's layout flags.
     */
    static boolean flag(GameDriver g, int flag) {
        return (g.activity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void windowFlagsFollowTheirBoxesAtOnceAndAfterReopening() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        assertTrue(flag(g, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(flag(g, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        Dialog dialog = menuDialog(g, 3);

        ((CheckBox) dialog.findViewById(R.id.fullscreenChk)).performClick();
        // Clearing fullscreen also sets the force-not-fullscreen flag rather than only dropping
        // the fullscreen one.
        g.frame();
        assertFalse(flag(g, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(flag(g, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        assertTrue(settings().isTexturedBackground());
        ((CheckBox) dialog.findViewById(R.id.keepscreenOnChk)).performClick();
        g.frame();
        assertFalse(flag(g, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(settings().isAutoHold());

        // A new screen takes its flags and box states from the saved settings, not from the old
        // activity.
        g.leave();
        GameDriver reopened = GameDriver.start();
        assertFalse(flag(reopened, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertFalse(flag(reopened, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        Dialog shown = menuDialog(reopened, 3);
        assertFalse(((CheckBox) shown.findViewById(R.id.fullscreenChk)).isChecked());
        assertFalse(((CheckBox) shown.findViewById(R.id.keepscreenOnChk)).isChecked());
    }

    @Test
    public void autoHoldBoxDecidesWhetherDealHoldsThePayingCards() throws Exception {
        ProfileManager profiles = GameDriver.newProfile();
        // State 1 writes no hold flags, so null is allowed and the round deals after start.
        GameDriver.saveRound(profiles, 1, TWO_PAIR, null);
        GameDriver g = GameDriver.start();
        // Menu item 4 opens the dialog with the auto-hold and turbo boxes.
        Dialog dialog = menuDialog(g, 4);
        CheckBox autoHold = (CheckBox) dialog.findViewById(R.id.chkAutoHold);
        CheckBox turbo = (CheckBox) dialog.findViewById(R.id.turboChk);
        assertTrue(autoHold.isChecked());
        assertFalse(turbo.isChecked());

        autoHold.performClick();
        turbo.performClick();
        assertFalse(settings().isAutoHold());
        assertTrue(settings().isKeepScreenOn());
        assertTrue(settings().isTurbo());
        // The deal has finished when the button reads Draw, and with auto-hold off nothing is
        // held.
        g.runUntil(() -> "Draw".contentEquals(g.button().getText()));
        assertArrayEquals(new boolean[5], g.holds());

        // With auto-hold on again, the same saved deal in a new screen holds the two pairs and
        // leaves the fifth card.
        autoHold.performClick();
        g.leave();
        GameDriver.saveRound(profiles, 1, TWO_PAIR, null);
        GameDriver again = GameDriver.start();
        again.runUntil(() -> "Draw".contentEquals(again.button().getText()));
        assertArrayEquals(new boolean[] {true, true, true, true, false}, again.holds());
    }

    @Test
    public void payTableListsJokersWildRowsForTheCoinSize() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        // Menu item 0 opens the pay table.
        Dialog dialog = menuDialog(g, 0);

        assertEquals("Jokers Wild", shadowOf(dialog).getTitle().toString());
        String[] names = {"Royal Flush", "Five of a kind", "Wild Royal Flush", "Straight Flush", "Four of a kind",
                "Full House", "Flush", "Straight", "Three of a kind", "Two Pairs", "Kings or Better"};
        int[] rows = {R.id.tableRow0, R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5,
                R.id.tableRow6, R.id.tableRow7, R.id.tableRow8, R.id.tableRow9, R.id.tableRow10};
        for (int i = 0; i < names.length; i++) {
            assertEquals(View.VISIBLE, dialog.findViewById(rows[i]).getVisibility());
            assertEquals(names[i], ((TextView) ((android.view.ViewGroup) dialog.findViewById(rows[i])).getChildAt(0)).getText().toString());
        }
        // At the default $1 coin, the multiplier and the dollar amount match: x1000 and $1000.
        assertEquals("x1000", ((TextView) dialog.findViewById(R.id.tblRow0col1)).getText().toString());
        assertEquals("$1000", ((TextView) dialog.findViewById(R.id.tblRow0col2)).getText().toString());
        assertEquals("x1", ((TextView) dialog.findViewById(R.id.tblRow10col1)).getText().toString());
        assertEquals("$1", ((TextView) dialog.findViewById(R.id.tblRow10col2)).getText().toString());
        // Only eleven hands pay, so the layout's extra rows are hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tableRow11).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tableRow12).getVisibility());

        ((Spinner) g.activity.findViewById(R.id.coinSizeSpin)).setSelection(2);
        // The dialog is reopened to pick up coin size index 2, a $0.05 coin: 1000 × $0.05 = $50 on
        // top and 1 × $0.05 at the bottom.
        dialog = menuDialog(g, 0);
        assertEquals("$0.05", ((TextView) dialog.findViewById(R.id.tblRow10col2)).getText().toString());
        assertEquals("$50", ((TextView) dialog.findViewById(R.id.tblRow0col2)).getText().toString());
    }
}
