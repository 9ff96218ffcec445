/*
 * Displays, in one reusable dialog, the five cards and hand name of whichever hand the
 * GameController has selected. handleTouch builds the dialog on its first call, fills the two
 * labels from the controller and shows it. The Previous and Next buttons move the controller's
 * selection and then refill the same labels. The controller owns the selection, and this class
 * only renders it.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the hand that a touch after a finished round selected: its five cards and its name. The
 * dialog is built once on first use and reused; Previous and Next step through the hands.
 */
public class CardTouchHandler {
    private static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    private static final String[] SUITS = {"\u2663", "\u2666", "\u2665", "\u2660"};

    private Dialog dialog;
    private Activity activity;
    private GameController controller;

    CardTouchHandler(GameController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    /**
     * Card 0 is the joker; 1 to 52 give the rank (card - 1) % 13 + 1 and the suit (card - 1) / 13.
     */
    private static String cardName(int card) {
        // Example: card 14 gives RANKS[13 % 13], which is "A", with SUITS[13 / 13], the second
        // symbol, and card 52 gives "K" with the last symbol. Cards must lie in 0 to 52 to stay
        // inside both arrays.
        return card == 0 ? "Joker" : RANKS[(card - 1) % 13] + SUITS[(card - 1) / 13];
    }

    private void createDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.hand_view);
        dialog.setCancelable(true);
        dialog.setTitle("Hand");

        ((Button) dialog.findViewById(R.id.prevHandBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection moves before the refresh, so the labels show the new hand.
                controller.selectPrevious();
                showSelectedHand();
            }
        });
        ((Button) dialog.findViewById(R.id.nextHandBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.selectNext();
                showSelectedHand();
            }
        });
    }

    private void showSelectedHand() {
        // copySelectedHand fills this caller-owned five-slot array, and the names are joined with
        // single spaces and no leading space.
        int[] cards = new int[5];
        controller.copySelectedHand(cards);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(i == 0 ? "" : " ").append(cardName(cards[i]));
        }
        ((TextView) dialog.findViewById(R.id.handCardsLbl)).setText(text);
        ((TextView) dialog.findViewById(R.id.handNameLbl)).setText(GameLogic.getHandName(controller.getSelectedHand()));
    }

    public void handleTouch() {
        // The dialog is created only on the first touch, so the button listeners are attached once
        // and later touches reuse them.
        if (dialog == null) {
            createDialog();
        }
        showSelectedHand();
        dialog.show();
    }
}
