/*
 * Shows a dialog with the current variant's pay table. show builds the dialog once from the
 * paytable layout; on every call it sets the title and refills the rows from the game logic and
 * the current bet value. The layout has 13 fixed rows, each with a name, multiplier and credits
 * cell; rows beyond the table's size are hidden.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

public class PayTableDialog {
    private Dialog dialog;
    private Activity activity;
    private GameController controller;
    
    PayTableDialog(GameController controller, Activity activity) {
        this.activity = activity;
        this.controller = controller;
    }
    
    private void createDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.paytable);
        dialog.setCancelable(true);
    }
    
    private void updatePayTable() {
        // Index i in these four arrays gives the row and its name, multiplier and credits cells
        // for table position i; each array has 13 entries.
        final int[] rows = new int[] {R.id.tableRow0, R.id.tableRow1,
                R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5,
                R.id.tableRow6, R.id.tableRow7, R.id.tableRow8, R.id.tableRow9,
                R.id.tableRow10, R.id.tableRow11, R.id.tableRow12
        };
        final int[] nameCol = new int[] {R.id.tblRow0col0, R.id.tblRow1col0,
                R.id.tblRow2col0, R.id.tblRow3col0, R.id.tblRow4col0,
                R.id.tblRow5col0, R.id.tblRow6col0, R.id.tblRow7col0,
                R.id.tblRow8col0, R.id.tblRow9col0, R.id.tblRow10col0,
                R.id.tblRow11col0, R.id.tblRow12col0
        };
        final int[] valueCol = new int[] {R.id.tblRow0col1, R.id.tblRow1col1,
                R.id.tblRow2col1, R.id.tblRow3col1, R.id.tblRow4col1,
                R.id.tblRow5col1, R.id.tblRow6col1, R.id.tblRow7col1,
                R.id.tblRow8col1, R.id.tblRow9col1, R.id.tblRow10col1,
                R.id.tblRow11col1, R.id.tblRow12col1
        };
        final int[] creditsCol = new int[] {R.id.tblRow0col2, R.id.tblRow1col2,
                R.id.tblRow2col2, R.id.tblRow3col2, R.id.tblRow4col2,
                R.id.tblRow5col2, R.id.tblRow6col2, R.id.tblRow7col2,
                R.id.tblRow8col2, R.id.tblRow9col2, R.id.tblRow10col2,
                R.id.tblRow11col2, R.id.tblRow12col2
        };
        GameLogic logic = controller.getGameLogic();
        // Must be at most 13, the number of rows in the layout arrays.
        int size = logic.getPayTableSize();//get number of hands to display
        int coinSize = controller.getBetValue();//get the coin value
        TableRow row;
        TextView text;
        int hand, payout;
        for (int i = 0; i < size; i++) {//for each table row
            row = (TableRow)dialog.findViewById(rows[i]);
            row.setVisibility(View.VISIBLE);
            //set table row contents depending on the current settings
            hand = logic.getPayTableHand(i);
            // The payout is looked up by the hand value, not by the row index.
            payout = logic.getPayTablePayout(hand);
            text = (TextView)dialog.findViewById(nameCol[i]);
            text.setText(GameLogic.getHandName(hand));
            text = (TextView)dialog.findViewById(valueCol[i]);
            text.setText("x" + Integer.toString(payout));
            text = (TextView)dialog.findViewById(creditsCol[i]);
            // Credits are the multiplier times the coin value; e.g. payout 5 with a coin value of
            // 25 shows 125, formatted.
            text.setText(MoneyFormatter.format(coinSize * payout));
        }
        // Visibility is set again on every call, so a smaller table hides rows that a larger one
        // had shown.
        for (int i = size; i < 13; i++) {//disable all other hands
            row = (TableRow)dialog.findViewById(rows[i]);
            row.setVisibility(View.GONE);
        }
    }
    
    public void show() {
        if (dialog == null) {
            createDialog();
        }
        // The title and rows are refreshed on each show because the variant and bet may have
        // changed since the dialog was built.
        dialog.setTitle(this.controller.getPayTableTitle());
        updatePayTable();
        dialog.show();
    }
}
