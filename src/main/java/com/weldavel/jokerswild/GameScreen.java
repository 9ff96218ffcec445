/*
 * Runs the poker table activity on top of a GameController, which is built only when the
 * application holds a selected profile; without one, onResume closes the screen. The controller
 * reports back through updateHandler and startHandler, and AppearanceDialog through flagsHandler,
 * each acting only on message code 0. refreshUi turns getGameState() into button, spinner and
 * label states, and it runs after deals, bet changes, balance resets and on resume. onResume hides
 * the gameplay widgets until startHandler shows them, and the options menu is built only while
 * they are visible.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameScreen extends Activity {
	
	/**
	 * Stays null when onCreate finds no selected profile, as do the dialogs, cardTouch and glView;
	 * onPause checks for null for that reason.
	 */
	private GameController game;
	private AppearanceDialog appearanceDialog;
	private PayTableDialog payTable;
	private SettingsDialog settingsDialog;
	private CardTouchHandler cardTouch;
	private GLSurfaceView glView;
	/**
	 * Read by onPrepareOptionsMenu, so the menu is empty while the gameplay widgets are hidden.
	 */
	private boolean gameplayVisible;
	/**
	 * Set in onCreate when the application state, its profiles or a selection is missing; onResume
	 * then finishes the activity instead of touching the null fields.
	 */
	private boolean gameUnavailable;
	
	/**
	 * Only ACTION_DOWN is claimed, by returning true; other actions return false. game.onTouch
	 * decides from the coordinates whether the press hit something, and cardTouch reacts only
	 * then.
	 */
	private View.OnTouchListener touchListener =  new View.OnTouchListener() {
		
		@Override	public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				
				if(game.onTouch(x, y)) {
					cardTouch.handleTouch();
				}
				
				handled = true;
			}
			
			return handled;
    }};
	
	/**
	 * payBet sits after && so it runs, and takes the stake, only in state 0. In any other state,
	 * such as Draw (2), the click goes straight to deal, and a successful bet in state 0 also
	 * falls through to deal and a refresh.
	 */
	private	View.OnClickListener hitDrawClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// A getGameState() value of 0 is the state in which refreshUi enables Deal. There,
			// payBet takes the stake, and when the balance can't cover it the no-money dialog
			// replaces the deal.
			if(game.getGameState() == 0 && !game.payBet()) {
				showNoMoneyDialog();
			} else {
				game.deal();
				refreshUi();
			}
 	 	}	};
	
 	/**
 	 * Handed to AppearanceDialog; message 0 reapplies the window flags after the appearance
 	 * settings change.
 	 */
 	private Handler flagsHandler = new Handler() {
 		@Override public void handleMessage(Message msg) {
 			if(msg.what == 0) {applyWindowFlags();}}
 	};
 	
 	/**
 	 * Handed to GameController as its first handler; message 0 redraws the widgets from the
 	 * controller's current state.
 	 */
 	private Handler	updateHandler = new Handler() {
 		@Override public void handleMessage(Message msg) {
 			if(msg.what == 0) {refreshUi();}}
 	};
	
	/**
	 * Handed to GameController as its second handler; message 0 reapplies the window flags and
	 * reveals the gameplay widgets that onResume hid.
	 */
	private Handler startHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if(msg.what == 0) {
				applyWindowFlags();
				setGameplayVisible(true);
			}
		}};
	
	/**
	 * Fullscreen follows isFullscreen() and keep-screen-on follows isKeepScreenOn(). Each branch sets
	 * one fullscreen flag and clears its opposite, so this method never leaves both set.
	 */
	private void  applyWindowFlags()   {
		boolean hideTitleBar = game.isFullscreen();
		boolean keepScreenOn = game.isKeepScreenOn();
		Window win = this.getWindow();
		
		if(hideTitleBar) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		if(keepScreenOn) {
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
	}
	
	/**
	 * Writes the chosen coin-size position into the controller and redraws, so the stake label
	 * follows the new bet at once.
	 */
	private	class CoinSizeSelectListener implements AdapterView.OnItemSelectedListener	{

	    public void onItemSelected(AdapterView<?>	parent,	View	v,	int	position,	long	id)	{
	    	// The coin-size spinner writes setBetIndex, while refreshUi sets this spinner from
	    	// getBetIndex().
	    	game.setBetIndex(position);
	    	refreshUi();
	    }

	    public void onNothingSelected(AdapterView<?> arg0)	{}
	}
	
	/**
	 * Positions 0 to 2 are game modes; position 3 is a store link, not a mode.
	 */
	private	class TotHandsSelectListener	implements	AdapterView.OnItemSelectedListener	{

    public void	onItemSelected(AdapterView<?>	parent,	View	v,	int pos, long id)	{
	  	// option 3 opens the store page instead of changing the game
    	if(pos == 3)	{
  			openFreeGameLink();
    		// refreshUi sets the spinner back to getGameMode(), so the store entry does not stay
    		// selected.
    		refreshUi();
      } else	{
    	    // The hands spinner writes setGameMode, while refreshUi sets it from getGameMode().
    	    game.setGameMode(pos);
        }
    }

    public void	onNothingSelected(AdapterView<?> arg0)	{}
   }
	
	/**
	 * "Reset balance" does not reset directly; it opens the showResetDialog confirmation, so a
	 * reset always takes a second Yes.
	 */
	private void showNoMoneyDialog() {
		AlertDialog.Builder	builder	=	new	AlertDialog.Builder(this);
		builder.setMessage("You do not have enough money to make this bet.")
					.setCancelable(true)
					.setPositiveButton("Reset balance",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface	dialog,	int	id) {
				showResetDialog();
				dialog.cancel();
			}
		})
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface	dialog,	int	id) {
				dialog.cancel();
			}
		});
		AlertDialog	alert	=	builder.create();
		alert.show();
	}

	/**
	 * Status codes from getGameState(): -1 blanks balance and stake. 0 enables Deal and the bet
	 * spinners and shows any win message. 2 shows Draw. 1, 3 and -1 show a disabled Deal. Any
	 * other value leaves the button as it was.
	 */
	private void refreshUi() {
  	// The balance text comes from the profile manager, not the controller, since chips belong to
  	// the selected profile.
  	AppHolder app = ((GameApplication)getApplication()).state;
  	ProfileManager settings = app.profiles;
  	int status = game.getGameState();
  	Button mainBtn = (Button)findViewById(R.id.hitDrawBtn);
  	TextView balanceLabel = (TextView)findViewById(R.id.balanceLbl);
  	TextView stakeLbl = (TextView)findViewById(R.id.stakeLbl);
  	
  	if(status == -1)   {
  		balanceLabel.setText("");
  		stakeLbl.setText("");
  	} else   {
  		Spinner coinSpinner = (Spinner)findViewById(R.id.coinSizeSpin);
  		Spinner handsSpinner = (Spinner)findViewById(R.id.totHandsSpin);
  		int currentCoinIndex = game.getBetIndex();
  		int currentHandIndex = game.getGameMode();
  		
  		// setSelection to a new position makes the spinner report onItemSelected, which calls
  		// setBetIndex and refreshUi again; on that second pass the positions already match, so
  		// this guard stops the cycle.
  		if(coinSpinner.getSelectedItemPosition() != currentCoinIndex) coinSpinner.setSelection(currentCoinIndex);
  		handsSpinner.setSelection(currentHandIndex);
  		balanceLabel.setText("Balance: " + settings.getChipsText());
  		stakeLbl.setText("Stake: " + game.getBetLabel());
  	}
  	
  	TextView winLbl = (TextView)findViewById(R.id.winLbl);
  	if(status == 0) {
  		mainBtn.setText(R.string.dealStr);
  		mainBtn.setEnabled(true);
  		
  		setBetSpinnersEnabled(true);
  		
  		// A null label hides the win line, so a round with no win shows nothing instead of "Win:
  		// null".
  		String winMsg = game.getLastWinLabel();
  		
  		if(winMsg == null) {
  			winLbl.setVisibility(TextView.GONE);
  		} else  {
  			winLbl.setText("Win: " + winMsg);
  			winLbl.setVisibility(TextView.VISIBLE);
  		}
  		
  	} else	{
  		winLbl.setVisibility(TextView.GONE);
  		setBetSpinnersEnabled(false);
  		
  		if(status == 1 ||
  		status == -1) {
  			mainBtn.setText(R.string.dealStr);
  			mainBtn.setEnabled(false);
  			
  		} else if(status == 2) {
  			mainBtn.setText(R.string.drawStr);
  			mainBtn.setEnabled(true);
  		} else if(status == 3) {
  			mainBtn.setText(R.string.dealStr);
  			mainBtn.setEnabled(false);
  		}
  	}
  }
	
	/**
	 * Opens the store page keyed "jumbovideopokerfree"; the hands spinner's fourth entry calls
	 * this.
	 */
	private	void openFreeGameLink() {
		MarketLinks.openAppPage(this, "jumbovideopokerfree");
	}
	
	/**
	 * Yes resets the selected profile's chips through resetSelectedChips and redraws the balance;
	 * No only cancels.
	 */
	private void showResetDialog() {
		AlertDialog.Builder	builder	=	new AlertDialog.Builder(this);
		builder.setMessage("Reset balance to $5000?").setCancelable(true).setPositiveButton("Yes",
		new DialogInterface.OnClickListener()	{
				public void onClick(DialogInterface	dialog,	int	id)	{
					AppHolder app = ((GameApplication)getApplication()).state;
					ProfileManager profiles = app.profiles;
					
					profiles.resetSelectedChips();
					refreshUi();
				}
		}).setNegativeButton("No",	new DialogInterface.OnClickListener()	{
			public void	onClick(DialogInterface dialog,	int	id)	{
				dialog.cancel();
			}
		});

		AlertDialog	alert =	builder.create();
		alert.show();
	}

	/**
	 * Item ids 0 to 5 are the cases onOptionsItemSelected switches on, so an id changed here must
	 * change there too.
	 */
	public void	buildOptionsMenu(Menu menu)	{
		menu.add(0,	0,	0, "Show pay table").setAlphabeticShortcut('p').setIcon(R.drawable.info_blue);
		menu.add(0,	1,	0, "Buy Full Version").setAlphabeticShortcut('b').setIcon(R.drawable.change_game_icon);
		
		menu.add(0,	2,	0,
		 "Reset Balance").setAlphabeticShortcut('b').setIcon(R.drawable.money);
		 
		menu.add(0,	3,	0, "Sound and Graphics").setAlphabeticShortcut('s').setIcon(R.drawable.appearance);
		menu.add(0,	4,	0, "Game Settings").setAlphabeticShortcut('g').setIcon(R.drawable.settings);
		menu.add(0,	5,	0, "More Games").setAlphabeticShortcut('i').setIcon(R.drawable.more_games_icon);
	}

	/**
	 * INVISIBLE keeps the widgets' layout space while hiding them, and the stored flag gates the
	 * options menu.
	 */
	public void	setGameplayVisible(boolean visible)	{
		LinearLayout ll = (LinearLayout)findViewById(R.id.gameplayWidgets);
		ll.setVisibility(visible ? View.VISIBLE	: LinearLayout.INVISIBLE);
		this.gameplayVisible = visible;
	}
	/**
	 * Both spinners turn on or off together; refreshUi enables them only in state 0, so the bet
	 * and hand count can't change mid-round.
	 */
	public void	setBetSpinnersEnabled(boolean	state) {
		Spinner coinSpin = (Spinner)findViewById(R.id.coinSizeSpin);
		Spinner	totSpin	= (Spinner)findViewById(R.id.totHandsSpin);
		coinSpin.setEnabled(state);
		totSpin.setEnabled(state);
	}
	
	/**
	 * requestWindowFeature must run before setContentView, or the platform throws; the ad request
	 * is made whether or not a profile is available.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameplayVisible	= false;
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.game);
		
		AdView av = (AdView)findViewById(R.id.adView);
		AdRequest ar = new AdRequest.Builder()
			.build();
		av.loadAd(ar);
		GameApplication theApp = (GameApplication)getApplication();
		
		// Each link is checked before the next is dereferenced; when any is missing, no listeners,
		// dialogs or renderer are set up.
		if(theApp == null || theApp.state == null || theApp.state.profiles == null ||
				!theApp.state.profiles.hasSelection()) {
			gameUnavailable = true;
		}  else   {
			gameUnavailable = false;
			// The two handlers let the controller push UI refreshes and the start signal back to
			// this activity.
			game = new GameController(updateHandler, startHandler);
			
			Spinner coinSizeSpinner = (Spinner)findViewById(R.id.coinSizeSpin);
			ArrayAdapter<CharSequence> coinSizeAdapter = ArrayAdapter.createFromResource(this,
				R.array.coin_size_array, android.R.layout.simple_spinner_item);
			coinSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			coinSizeSpinner.setPrompt("Select how much money to bet per hand");
			coinSizeSpinner.setAdapter(coinSizeAdapter);
			coinSizeSpinner.setOnItemSelectedListener(	new CoinSizeSelectListener());
			
			Spinner totHandsSpinner = (Spinner)findViewById(R.id.totHandsSpin);
			ArrayAdapter<CharSequence> handsAdapter = ArrayAdapter.createFromResource(this,
				R.array.tot_cards_array, android.R.layout.simple_spinner_item);
			handsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			totHandsSpinner.setPrompt("Select how hand to play at once");
			totHandsSpinner.setAdapter(handsAdapter);
			totHandsSpinner.setOnItemSelectedListener(new TotHandsSelectListener());
			
			appearanceDialog = new AppearanceDialog(game, this, flagsHandler);
			payTable = new PayTableDialog(game, this);
			cardTouch = new CardTouchHandler(game, this);
			settingsDialog = new SettingsDialog(game, this);
			glView = (GLSurfaceView)findViewById(R.id.glview);
			
			// The renderer draws from the same controller the touch listener and buttons drive.
			glView.setRenderer(new GameRenderer(this.game, getApplicationContext()));
			glView.setOnTouchListener(touchListener);
			((Button)findViewById(R.id.hitDrawBtn)).setOnClickListener(this.hitDrawClickListener);
		}
	}
	
	/**
	 * Only Reset Balance (2) is guarded by canChangeSettings; the pay table, appearance and
	 * settings dialogs open in any state.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				this.payTable.show();
				break;
			case 1:
				MarketLinks.openAppPage(this, "videopoker");
				break;
			case 2:
				if(this.canChangeSettings()) { this.showResetDialog(); }
				break;
			case 3:
				this.appearanceDialog.show();
				break;
			case 4:
				this.settingsDialog.show();
				break;
			case 5:
				MarketLinks.openMoreGames(this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(this.game != null) {
			this.game.stop();
		}
		
		if(this.glView != null) {
			this.glView.onPause();
		}
	}
	
	/**
	 * True only when getGameState() is 0. Otherwise a toast explains why, and false is returned.
	 */
	private boolean canChangeSettings() {
		boolean result = false;
		if(game.getGameState() != 0) {
			Context context = getApplicationContext();
			CharSequence text = "This setting can't be changed while a game is in progress.";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		} else {
			result = true;
		}
		
		return result;
	}
	
	@	Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if(this.gameplayVisible) {
			this.buildOptionsMenu(menu);}
		return super.onPrepareOptionsMenu(menu);	}
	
	/**
	 * Reapplies the window flags because appearance settings may have changed while paused, and
	 * hides the gameplay widgets until startHandler's message 0 shows them again.
	 */
	@Override protected void onResume() {
  	super.onResume();
  	
  	if(gameUnavailable) {
  		this.finish();
  	} else  {
			this.glView.onResume();
			applyWindowFlags();
			this.setGameplayVisible(false);
			refreshUi();
		}
  }
}
