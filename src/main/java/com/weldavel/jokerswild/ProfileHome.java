/*
 * Home screen for the selected player profile: shows its name and chip balance and offers resume,
 * new game, reset balance, rename and delete. onCreate checks that the application state has a
 * selected profile; if not, no buttons are wired and onResume closes the activity. Otherwise each
 * onResume redraws the profile view, so changes made in the game screen show up on return. The
 * options and rename dialogs are built on first use and reused. Rename and delete act on the
 * profile manager's current selection.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class ProfileHome extends Activity {
	private Dialog optionsDialog;
	private Dialog renameDialog;

	private int profileIndex;

	private boolean shouldExitOnResume;

	/**
	 * Reads the selected profile fresh on each call. GONE hides the resume button and removes the
	 * space it takes when there is no save file.
	 */
	private void refreshProfileView() {
		final ProfileManager profile = ((GameApplication) getApplication()).state.profiles;

		((TextView) findViewById(R.id.profileTitle)).setText(profile.getName());
		((TextView) findViewById(R.id.profileBalanceLbl)).setText(profile.getChipsText());

		if(profile.hasSaveFile()) {
			findViewById(R.id.resumeGameBtn).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.resumeGameBtn).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the options dialog only on the first click.
	 */
	private OnClickListener showOptionsListener = new OnClickListener() {
		public void onClick(View v) {
			if(optionsDialog == null) {
				createOptionsDialog();
			}
			optionsDialog.show();
		}
	};

	private OnClickListener deleteProfileListener = new OnClickListener() {
		public void onClick(View v) {
			confirmDeleteProfile();
		}
	};

	private OnClickListener renameListener = new OnClickListener() {
		public void onClick(View v) {
			// The dialog is built once, but the name field is refilled on every open. It then
			// shows the current name rather than text typed earlier.
			if(renameDialog == null) {
				createRenameDialog();
			}
			prefillRenameField();
			renameDialog.show();
		}
	};

	private OnClickListener resetBalanceListener = new OnClickListener() {
		public void onClick(View v) {
			confirmResetBalance();
		}
	};
	
	/**
	 * Opens the game screen and keeps the save file, unlike beginPlayListener.
	 */
	private OnClickListener resumeGameListener = new OnClickListener() {
		public void onClick(View v) {
			Intent gameIntent = new Intent();
			gameIntent.setClass(getApplicationContext(), GameScreen.class);
			startActivity(gameIntent);
		}
	};

	/**
	 * Starts a fresh game. The old save file is deleted and the variant reset to 5 before the game
	 * screen opens, so it cannot pick up the previous hand.
	 */
	private OnClickListener beginPlayListener = new OnClickListener() {
		public void onClick(View v) {
			GameApplication gameApplication = ((GameApplication) getApplication());

			gameApplication.state.profiles.deleteSaveFile();
			gameApplication.state.profiles.setVariant(5);
			
			Intent gameIntent = new Intent();
			gameIntent.setClass(getApplicationContext(), GameScreen.class);
			startActivity(gameIntent);
		}
	};
	
	private OnClickListener marketListener=new OnClickListener(){
		public void onClick(View v) {
			try {
				startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.weldavel.jumbovideopokerfree"))
				);
			} catch (ActivityNotFoundException anfe) {
	        }
		}
	};
	

	private OnClickListener selectProfileListener = new OnClickListener() {
		public void onClick(View v) {
			StoreLauncher.openStoreListing(ProfileHome.this, profileIndex);
		}
	};

	private void confirmDeleteProfile() {
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
		confirmBuilder.setMessage("Are you sure you want to permanently delete this profile?")
		       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   ((GameApplication) getApplication()).state.profiles.deleteSelected();
		        	   // The delete button lives in the options dialog, so optionsDialog is
		        	   // non-null here. It is dismissed before finish leaves the deleted profile's
		        	   // screen.
		        	   optionsDialog.dismiss();
						finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog confirmDialog = confirmBuilder.create();
		confirmDialog.show();
	}

	private void prefillRenameField() {
		String playerName = ((GameApplication) getApplication()).state.profiles.getName();

		EditText editText = (EditText) renameDialog.findViewById(R.id.plyName);
		editText.setText(playerName);
		// Selects the whole name so typing replaces it.
		editText.setSelection(0, playerName.length());
	}

	/**
	 * Renames the selected profile from the field's text and redraws at once, so the new title
	 * shows without waiting for onResume.
	 */
	private void saveProfileName() {
		GameApplication gameApplication = ((GameApplication) getApplication());
		String playerName = ((TextView) renameDialog.findViewById(R.id.plyName)).getText().toString();

		gameApplication.state.profiles.renameSelected(playerName);
		refreshProfileView();
	}

	private void createRenameDialog() {
		renameDialog = new Dialog(this);
		renameDialog.setContentView(R.layout.profile_name);
		renameDialog.setTitle("Enter your new name");
		renameDialog.setCancelable(true);

		((Button) renameDialog.findViewById(R.id.createProfileBtn)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveProfileName();
				renameDialog.dismiss();
			}
		});

		OnEditorActionListener editorListener = new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME_NULL is the action reported for the Enter key, so Enter saves just like the
				// button. Other editor actions return false and get default handling.
				if(actionId == EditorInfo.IME_NULL) {
					saveProfileName();
					renameDialog.dismiss();
					handled = true;
				}
				return handled;
			}
		};
		((EditText) renameDialog.findViewById(R.id.plyName)).setOnEditorActionListener(editorListener);
	}

	private void confirmResetBalance() {
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
		confirmBuilder.setMessage("Reset balance to $5000?")
		       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Resets the selected profile's chips, then redraws so the balance label
		        	   // shows the new amount.
		        	   ProfileManager profile = ((GameApplication) getApplication()).state.profiles;
		        	   profile.resetSelectedChips();
		        	   refreshProfileView();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog confirmDialog = confirmBuilder.create();
		confirmDialog.show();

	}

	/**
	 * Wires only rename and delete here, and both act on the current selection.
	 */
	private void createOptionsDialog() {
		optionsDialog = new Dialog(this);
		optionsDialog.setContentView(R.layout.profile_options);
		optionsDialog.setTitle("Profile Options");
		optionsDialog.setCancelable(true);

		Button button = (Button) optionsDialog.findViewById(R.id.renameProfileBtn);
		button.setOnClickListener(renameListener);

		button = (Button) optionsDialog.findViewById(R.id.delProfileBtn);
		button.setOnClickListener(deleteProfileListener);
	}

	private void refreshOptions() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_home);

		GameApplication gameApplication = ((GameApplication) getApplication());

		// A missing application, state or profiles object, or no selected profile, marks the
		// screen to close on resume and skips wiring the buttons below.
		shouldExitOnResume = gameApplication == null || gameApplication.state == null || gameApplication.state.profiles == null || !gameApplication.state.profiles.hasSelection();
		if(!shouldExitOnResume) {
			((Button) findViewById(R.id.profileOptionsBtn)).setOnClickListener(showOptionsListener);

			((Button) findViewById(R.id.resetBalanceBtn)).setOnClickListener(resetBalanceListener);
			((Button) findViewById(R.id.resumeGameBtn)).setOnClickListener(resumeGameListener);

			((Button) findViewById(R.id.beginPlayBtn)).setOnClickListener(beginPlayListener);
			// MarketLinks.appPageClickListener builds this listener from this activity and a fixed
			// name string.
			findViewById(R.id.btnGetNewVersion).setOnClickListener(MarketLinks.appPageClickListener(this,"jumbovideopokerfree"));
			findViewById(R.id.moreGamesBtn).setOnClickListener(selectProfileListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When onCreate found no selected profile, the activity closes here without touching the
		// profile views.
		if(shouldExitOnResume) {
			finish();
		} else {
			refreshOptions();
			refreshProfileView();
		}
	}

}
