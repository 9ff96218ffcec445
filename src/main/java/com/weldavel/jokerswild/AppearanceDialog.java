/*
 * Shows a settings dialog whose controls write each change straight into the GameController as
 * soon as it happens. The dialog is built on the first show call and kept for later calls. Every
 * show first copies the current card style and background choice back into the two spinners. The
 * two spinners pick the card back style and the background. Four check boxes toggle deal sound,
 * win sound, fullscreen and keep-screen-on. Only the fullscreen and keep-screen-on changes also
 * post a message to the handler given at construction.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

public class AppearanceDialog {
	private Activity activity;
	private Handler handler;
	/**
	 * Every control writes its change here, and syncDialogState reads it again on each show.
	 */
	private GameController gameOptions;
	/**
	 * Stays null until the first show, then is created once by createDialog and reused.
	 */
	private Dialog dialog;

	/**
	 * The spinner position is passed straight through as the value for setCardStyle.
	 */
	private class BackStyleSpinnerListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			gameOptions.setCardStyle(position);
		}
		public void onNothingSelected(AdapterView<?> arg0) { }
	}

	private class BgSpinnerListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Position 1 selects the textured background, and position 0 or any other position
			// selects the plain one.
			gameOptions.setTexturedBackground(position == 1);
		}
		public void onNothingSelected(AdapterView<?> arg0) { }
	}

	AppearanceDialog(GameController gameOptions, Activity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
		this.gameOptions = gameOptions;
	}

	/**
	 * Builds the dialog from R.layout.appearance and wires every control; show calls it only while
	 * dialog is null. The check box states are read from gameOptions only here. Later show calls
	 * leave them as they were when the dialog was built or last toggled.
	 */
	private void createDialog() {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.appearance);
		dialog.setCancelable(true);
		dialog.setTitle("Appearance");

		Spinner backStyles = (Spinner) dialog.findViewById(R.id.backStyleSpin);
		// The spinner entries come from the card_col_array resource, and each entry's position is
		// the card style value it sets.
		ArrayAdapter<CharSequence> backStyleAdapter = ArrayAdapter.createFromResource(activity, R.array.card_col_array, android.R.layout.simple_spinner_item);
		backStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backStyles.setAdapter(backStyleAdapter);
		backStyles.setOnItemSelectedListener(new BackStyleSpinnerListener());

		Spinner bgStyles = (Spinner) dialog.findViewById(R.id.bgSpinner);
		ArrayAdapter<CharSequence> bgAdapter = ArrayAdapter.createFromResource(activity, R.array.bg_type_array, android.R.layout.simple_spinner_item);
		bgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bgStyles.setAdapter(bgAdapter);
		bgStyles.setOnItemSelectedListener(new BgSpinnerListener());

		CheckBox dealSoundChk = (CheckBox) dialog.findViewById(R.id.cardSoundChk);
		dealSoundChk.setChecked(gameOptions.isCardSound());
		dealSoundChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gameOptions.setCardSound(isChecked);
			}
		});

		CheckBox winSoundChk = (CheckBox) dialog.findViewById(R.id.winSoundChk);
		winSoundChk.setChecked(gameOptions.isWinSound());
		winSoundChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gameOptions.setWinSound(isChecked);
			}
		});

		CheckBox fullscreenChk = (CheckBox) dialog.findViewById(R.id.fullscreenChk);
		fullscreenChk.setChecked(gameOptions.isFullscreen());
		fullscreenChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gameOptions.setFullscreen(isChecked);
				// Posts an empty message with what 0 to the handler; the deal and win sound boxes
				// post nothing.
				handler.sendEmptyMessage(0);
			}
		});

		CheckBox keepscreenOnChk = (CheckBox) dialog.findViewById(R.id.keepscreenOnChk);
		keepscreenOnChk.setChecked(gameOptions.isKeepScreenOn());
		keepscreenOnChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gameOptions.setKeepScreenOn(isChecked);
				handler.sendEmptyMessage(0);
		    }
		});

		Button close = (Button) dialog.findViewById(R.id.closeBtn);
		close.setOnClickListener(closeListener);
	}

	/**
	 * Copies the stored card style and background into the spinners. A true isTexturedBackground
	 * maps to position 1, the same mapping BgSpinnerListener uses in reverse.
	 */
	private void syncDialogState() {
		((Spinner) dialog.findViewById(R.id.backStyleSpin)).setSelection(gameOptions.getCardStyle());
		((Spinner) dialog.findViewById(R.id.bgSpinner)).setSelection(gameOptions.isTexturedBackground() ? 1 : 0);
	}

	private OnClickListener closeListener = new OnClickListener(){
		public void onClick(View v) {
			// Closes through cancel, the same path the back key takes on a cancelable dialog; the
			// dialog object is kept for the next show.
			dialog.cancel();
		}
	};

	/**
	 * Creation must come before the sync, because syncDialogState looks up its spinners inside
	 * dialog.
	 */
	public void show() {
		if(dialog == null) {
			createDialog();
		}
		syncDialogState();
		dialog.show();
	}

}
