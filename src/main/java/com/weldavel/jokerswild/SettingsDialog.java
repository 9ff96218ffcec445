/*
 * Shows a settings dialog whose two checkboxes switch auto-hold and turbo on the game controller.
 * show builds the dialog once and connects each checkbox's change listener directly to the
 * matching controller setter. Before each display it syncs the boxes with the controller.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingsDialog {
    private Dialog dialog;
    private Activity activity;
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only closes the dialog; the built dialog is kept and reused by the next show.
            dialog.cancel();
        }
    };
    private GameController controller;
    
    SettingsDialog(GameController controller, Activity activity) {
        this.activity = activity;
        this.controller = controller;
    }
    
    private void createDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.settings);
        dialog.setCancelable(true);
        dialog.setTitle("Settings");
        
        //Set close button
        Button closeButton = (Button)dialog.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(closeListener);
        
        //Set fast mode checkbox
        CheckBox chk = (CheckBox)dialog.findViewById(R.id.chkAutoHold);
        // The checked state is set before the listener is attached, so setting it here does not
        // call the controller setter.
        chk.setChecked(controller.isAutoHold());
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.setAutoHold(isChecked);
            }
        });
        //Set turbo mode checkbox
        chk = (CheckBox)dialog.findViewById(R.id.turboChk);
        chk.setChecked(controller.isTurbo());
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.setTurbo(isChecked);
            }
        });
    }
    
    /** Synchronizes the state of the checkboxes in the dialog with the
     * properties in the game engine.
     */
    private void refreshCheckboxes() {
        //Refresh fast mode checkbox
        CheckBox chk = (CheckBox)dialog.findViewById(R.id.chkAutoHold);
        // Once the listeners are attached, setChecked with a changed value fires them, which
        // writes the same value back to the controller.
        chk.setChecked(controller.isAutoHold());
        //Refresh turbo mode checkbox
        chk = (CheckBox)dialog.findViewById(R.id.turboChk);
        chk.setChecked(controller.isTurbo());
    }
    
    public void show() {
        if (dialog == null) {
            createDialog();
        }
        refreshCheckboxes();
        dialog.show();
    }
}
