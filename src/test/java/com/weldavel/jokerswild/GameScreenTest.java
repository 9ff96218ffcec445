/*
 * Robolectric tests of GameScreen play: loading, dealing and holding, drawing and paying, the
 * stake spinners, the no-money reset, turbo, saving on leave, the hand dialog after a round, and
 * the options menu. Each test creates a profile, starts a GameDriver, acts through views, touches
 * and menu clicks, and reads the game's private fields by name. Money is checked through the
 * labels, with cent amounts formatted by MoneyFormatter.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The play screen's jobs, each run from GameScreen as a user would. At 480x800 in 10-hand mode the
 * main hand's cards are 96 wide in the bottom row, and the extra hands fill a 3x3 grid above.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Tests compare this prefix plus the expected URI against ProfilesTest.started.
     */
    static final String VIEW = Intent.ACTION_VIEW + " ";

    @After
    public void stopGames() {
        GameDriver.stopAll();
    }

    static void touch(GameDriver g, float x, float y) {
        // Only a down event is sent. Idling afterwards lets its effects, such as a dialog, appear
        // before the asserts.
        g.activity.findViewById(R.id.glview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touchMainCard(GameDriver g, int card) {
        // Card i spans 96 pixels from i * 96, so the touch lands at its centre: card 2 is at x
        // 240. y 700 lies in the bottom row.
        touch(g, card * 96 + 48, 700);
    }

    static int menuSize(GameDriver g) {
        // A new menu is filled by the activity, so its size is the number of items it offers at
        // that moment.
        RoboMenu menu = new RoboMenu(g.activity);
        g.activity.onPrepareOptionsMenu(menu);
        return menu.size();
    }


    @Test
    public void startShowsLoadingBarUntilTexturesLoadThenGameplay() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.open();
        assertFalse(g.activity.findViewById(R.id.gameplayWidgets).isShown());
        // The menu stays empty until loading ends.
        assertEquals(0, menuSize(g));

        int loadingFrames = 0;
        while (!g.activity.findViewById(R.id.gameplayWidgets).isShown()) {
            g.frame();
            // Frames that draw a line loop are counted as loading-bar frames.
            if (g.calls.contains("glDrawElements:" + GL10.GL_LINE_LOOP)) {
                loadingFrames++;
            }
        }
        // 19 textures wait for the GL thread, one a frame.
        assertTrue(loadingFrames >= 19);
        g.frame();
        assertFalse(g.calls.contains("glDrawElements:" + GL10.GL_LINE_LOOP));
        // A new profile starts with six menu items, a $5000 balance and a $10 stake.
        assertEquals(6, menuSize(g));
        assertEquals("Balance: $5000", g.text(R.id.balanceLbl));
        assertEquals("Stake: $10", g.text(R.id.stakeLbl));
        assertEquals("Deal", g.button().getText().toString());
    }

    @Test
    public void dealTakesStakeTurnsCardsAndHoldsPayingCards() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        g.deal();

        // The $10 stake is taken at the deal.
        assertEquals("Balance: $4990", g.text(R.id.balanceLbl));
        assertArrayEquals(new boolean[] {true, true, true, true, true}, (boolean[]) g.field("revealFlags"));
        // Auto-hold is on by default, so the expected holds come from the same strategy applied to
        // the dealt cards.
        boolean[] expected = GameRulesTest.holds(g.mainCards());
        assertArrayEquals(expected, g.holds());

        touchMainCard(g, 2);
        // A touch on a main card toggles its hold.
        expected[2] = !expected[2];
        assertArrayEquals(expected, g.holds());
        // A touch on the extra hands above the main hand holds nothing.
        touch(g, 240, 100);
        assertArrayEquals(expected, g.holds());
    }

    @Test
    public void drawReplacesUnheldCardsAndPaysEveryHand() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        g.deal();
        touchMainCard(g, 0);
        boolean[] holds = g.holds();
        int[] before = g.mainCards();
        g.draw();

        int[] after = g.mainCards();
        // slotCards holds nine hands of five in a row. GameLogic variant 5 recomputes each score,
        // and getPayout counts coins.
        int[] extra = g.field("slotCards");
        GameLogic logic = new GameLogic();
        logic.setVariant(5);
        int payouts = logic.getPayout(logic.evaluateHand(after));
        // Held cards stay in place, and each replacement differs from all five dealt cards.
        for (int i = 0; i < 5; i++) {
            if (holds[i]) {
                assertEquals(before[i], after[i]);
            } else {
                for (int card : before) {
                    assertNotEquals(card, after[i]);
                }
            }
        }
        int[] scores = g.field("slotHands");
        for (int hand = 0; hand < 9; hand++) {
            int[] cards = new int[5];
            // Each extra hand shares the main hand's held cards in the same positions.
            System.arraycopy(extra, hand * 5, cards, 0, 5);
            for (int i = 0; i < 5; i++) {
                if (holds[i]) {
                    assertEquals(after[i], cards[i]);
                }
            }
            assertEquals(logic.evaluateHand(cards), scores[hand]);
            payouts += logic.getPayout(scores[hand]);
        }
        // All nine extra hands of five cards have been revealed.
        assertEquals(9 * 5, (int) g.field("revealCount"));
        // 499000 cents is $5000 less the $10 stake, and each coin won is $1, or 100 cents.
        assertEquals("Balance: " + MoneyFormatter.format(499000 + 100 * payouts), g.text(R.id.balanceLbl));
        assertEquals("Win: " + MoneyFormatter.format(100 * payouts), g.text(R.id.winLbl));
        assertEquals("Deal", g.button().getText().toString());
    }

    @Test
    public void handsAndCoinSizeSpinnersSetTheStake() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        Spinner hands = (Spinner) g.activity.findViewById(R.id.totHandsSpin);
        Spinner coins = (Spinner) g.activity.findViewById(R.id.coinSizeSpin);

        hands.setSelection(0);
        // Hands index 0 gives a $1 stake and index 1 gives $5; these reach the label only after
        // frames, hence runUntil.
        g.runUntil(() -> g.text(R.id.stakeLbl).equals("Stake: $1"));
        hands.setSelection(1);
        g.runUntil(() -> g.text(R.id.stakeLbl).equals("Stake: $5"));
        // A coin change shows at once: index 9 with 5 hands gives $50, a $10 coin.
        coins.setSelection(9);
        assertEquals("Stake: $50", g.text(R.id.stakeLbl));

        // Hands index 3 opens another app's store page instead. After two frames the spinner is
        // back at index 1 and the stake is unchanged.
        hands.setSelection(3);
        assertEquals(VIEW + "market://details?id=com.weldavel.jumbovideopokerfree", ProfilesTest.started(g.activity));
        g.frame();
        g.frame();
        assertEquals(1, hands.getSelectedItemPosition());
        assertEquals("Stake: $50", g.text(R.id.stakeLbl));

        // Both spinners are locked during a round, and the deal takes the $50 stake.
        g.deal();
        assertFalse(hands.isEnabled());
        assertFalse(coins.isEnabled());
        assertEquals("Balance: $4950", g.text(R.id.balanceLbl));
    }

    @Test
    public void dealWithoutEnoughMoneyOffersReset() {
        // Taking 499500 cents leaves $5, below the $10 stake, so the deal is refused.
        GameDriver.newProfile().deductChips(499500);
        GameDriver g = GameDriver.start();
        g.button().performClick();

        AlertDialog noMoney = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You do not have enough money to make this bet.", shadowOf(noMoney).getMessage().toString());
        assertEquals("Balance: $5", g.text(R.id.balanceLbl));
        // Confirming the shortfall message leads to the reset offer, and confirming that restores
        // $5000.
        noMoney.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset balance to $5000?", shadowOf(reset).getMessage().toString());
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Balance: $5000", g.text(R.id.balanceLbl));
    }

    @Test
    public void turboShowsEverythingAtOnceAfterDraw() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        // Turbo is switched on and the dialog closed before dealing.
        shadowOf(g.activity).clickMenuItem(4);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.turboChk)).performClick();
        settings.findViewById(R.id.closeBtn).performClick();
        g.deal();

        g.button().performClick();
        boolean animated = false;
        // Any frame spent in state 3 during the draw counts as animation, which turbo must skip.
        while (!"Deal".contentEquals(g.button().getText())) {
            g.frame();
            animated |= (int) g.field("state") == 3;
        }
        assertFalse(animated);
        assertEquals(9 * 5, (int) g.field("revealCount"));
    }

    @Test
    public void leavingMidRoundSavesItForResume() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        g.deal();
        touchMainCard(g, 4);
        int[] cards = g.mainCards();
        boolean[] holds = g.holds();
        // Leaving mid-round saves the round, so the profile home shows Resume and launches
        // GameScreen.
        g.leave();

        ProfileHome home = Robolectric.buildActivity(ProfileHome.class).setup().get();
        Button resume = (Button) home.findViewById(R.id.resumeGameBtn);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        assertEquals(".GameScreen", ProfilesTest.started(home));

        // A new driver restores the cards, holds and Draw label, with the stake already taken.
        GameDriver resumed = GameDriver.start();
        assertArrayEquals(cards, resumed.mainCards());
        assertArrayEquals(holds, resumed.holds());
        assertEquals("Draw", resumed.button().getText().toString());
        assertEquals("Balance: $4990", resumed.text(R.id.balanceLbl));
    }

    /**
     * Mirrors CardTouchHandler's rank, suit and joker naming so that the dialog text can be
     * compared.
     */
    static String cardText(int[] cards) {
        String[] ranks = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
        String[] suits = {"\u2663", "\u2666", "\u2665", "\u2660"};
        StringBuilder text = new StringBuilder();
        for (int card : cards) {
            text.append(text.length() == 0 ? "" : " ").append(card == 0 ? "Joker" : ranks[(card - 1) % 13] + suits[(card - 1) / 13]);
        }
        return text.toString();
    }

    @Test
    public void touchingAHandAfterARoundShowsItAndSteps() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();
        g.deal();
        g.draw();
        int[] extra = g.field("slotCards");
        int[] scores = g.field("slotHands");

        // The top-left hand of the grid is extra hand 0.
        touch(g, 10, 50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView cards = (TextView) dialog.findViewById(R.id.handCardsLbl);
        TextView name = (TextView) dialog.findViewById(R.id.handNameLbl);
        assertEquals(cardText(java.util.Arrays.copyOfRange(extra, 0, 5)), cards.getText().toString());
        assertEquals(GameLogic.getHandName(scores[0]), name.getText().toString());

        // Next moves to extra hand 1. Previous twice steps back past hand 0 to the main hand,
        // which is named from handType.
        dialog.findViewById(R.id.nextHandBtn).performClick();
        assertEquals(cardText(java.util.Arrays.copyOfRange(extra, 5, 10)), cards.getText().toString());
        assertEquals(GameLogic.getHandName(scores[1]), name.getText().toString());
        dialog.findViewById(R.id.prevHandBtn).performClick();
        dialog.findViewById(R.id.prevHandBtn).performClick();
        assertEquals(cardText(g.mainCards()), cards.getText().toString());
        assertEquals(GameLogic.getHandName((int) g.field("handType")), name.getText().toString());
    }

    @Test
    public void optionsMenuItemsOpenWhatTheyName() {
        GameDriver.newProfile();
        GameDriver g = GameDriver.start();

        // Items 0, 3 and 4 open the pay table and the two settings dialogs, while 1 and 5 start
        // store intents.
        shadowOf(g.activity).clickMenuItem(0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tableRow0));
        shadowOf(g.activity).clickMenuItem(1);
        assertEquals(VIEW + "market://details?id=com.weldavel.videopoker", ProfilesTest.started(g.activity));
        shadowOf(g.activity).clickMenuItem(3);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bgSpinner));
        shadowOf(g.activity).clickMenuItem(4);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.turboChk));
        shadowOf(g.activity).clickMenuItem(5);
        assertEquals(VIEW + "market://search?q=com.weldavel", ProfilesTest.started(g.activity));

        // Between rounds, reset asks for confirmation. Once a round is dealt, it shows a toast and
        // no dialog.
        shadowOf(g.activity).clickMenuItem(2);
        assertEquals("Reset balance to $5000?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        g.deal();
        // Clears the latest alert so that the null check below proves no new dialog opened.
        ShadowAlertDialog.reset();
        shadowOf(g.activity).clickMenuItem(2);
        assertEquals("This setting can't be changed while a game is in progress.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
