/*
 * Lets the player choose, create, rename or delete profiles, all held in the shared
 * ProfileManager. Tapping a row selects that index and opens ProfileHome; the new-profile dialog
 * creates a slot and then opens ProfileHome. A long press first selects the row, then the context
 * menu renames it in a reused dialog or deletes it after confirmation. refreshProfileList redraws
 * the list on create, on resume and after each rename or delete.
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class MainMenu extends Activity {
	
	/**
	 * Built on the first New Profile click and then reused; clearNameField needs it to exist.
	 */
	private Dialog newProfileDialog;
	/**
	 * Built on the first Rename choice and reused; its field is refilled each time.
	 */
	private Dialog renameDialog;
	
	/**
	 * The dialog must exist before clearNameField reads its name field, and clearing removes the
	 * last entry from the reused dialog.
	 */
	private View.OnClickListener newProfileClick = new View.OnClickListener() {
		
		@Override	public void onClick(View v) {
			if(newProfileDialog == null) {
				createNewProfileDialog();
			}
			
			clearNameField();
			newProfileDialog.show();}};
	
	private View.OnClickListener aboutClick = new View.OnClickListener() {
		
		@Override public void	onClick(View v)	{
			openAbout();}};
	
	/**
	 * The adapter is built from getSummaries(), so a row's position is used directly as the
	 * profile index to select.
	 */
	private AdapterView.OnItemClickListener profileItemClick = new AdapterView.OnItemClickListener() {

		@Override public void	onItemClick(AdapterView<?>	parent, View view, int position, long id) {
			AppHolder app = ((GameApplication)getApplication()).state;
			ProfileManager profiles = app.profiles;
			profiles.select(position);
			openProfileHome();
		}
		
	};
	
	/**
	 * Renames whichever profile is selected, which onContextItemSelected set just before opening
	 * the dialog, using the field text as typed.
	 */
	private void saveRenamedProfile()	{
		GameApplication app = (GameApplication)getApplication();
		TextView nameEdit = (TextView)renameDialog.findViewById(R.id.plyName);
		String	title = nameEdit.getText().toString();
		
		app.state.profiles.renameSelected(title);
		refreshProfileList();
	}
	
  /**
   * Uses the same profile_name layout as the new-profile dialog, so createProfileBtn serves as the
   * Save button here.
   */
  private void createRenameDialog() {
  	renameDialog = new Dialog(this);
    renameDialog.setContentView(R.layout.profile_name);
    renameDialog.setTitle("Enter your new name");
    renameDialog.setCancelable(true);
    
    Button createBtn = (Button)renameDialog.findViewById(R.id.createProfileBtn);
    
    createBtn.setOnClickListener(new View.OnClickListener() {
        @Override		public void	onClick(View v) {
        	
        	// rename the selected slot with the name and dismiss dialog
        	saveRenamedProfile();
        	renameDialog.dismiss();}
        
    });
    
		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent	event) {
				boolean	result = false;
				
				// the Enter key reports IME_NULL
				if(actionId == EditorInfo.IME_NULL) {
					saveRenamedProfile();
					renameDialog.dismiss();
					result = true;
				}
				
				return result;
			}};
			
    EditText edit = (EditText)renameDialog.findViewById(R.id.plyName);
    edit.setOnEditorActionListener(editorListener);
  }
  
  /**
   * Yes deletes the profile selected by the long press and redraws the list; No only cancels.
   */
  private void showDeleteConfirm()   {
  	AlertDialog.Builder	builder	= new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to permanently delete this profile?")
					 .setCancelable(true)
					 .setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
			public	void	onClick(DialogInterface	dialog, int id)	{
				// delete the existing selected profile
				GameApplication app = (GameApplication)getApplication();
				ProfileManager settings = app.state.profiles;
				settings.deleteSelected();
				refreshProfileList();
			}
		})
		
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void	onClick(DialogInterface	dialog,	int	id){ 
				dialog.cancel();
			}
		});
		
		AlertDialog	alert = builder.create();
		alert.show();
  }
  
  
  /**
   * The prompt shows when profiles exist and the welcome text shows when none do; with zero
   * profiles the adapter is cleared to empty the list.
   */
  private void refreshProfileList() {
  	AppHolder app = ((GameApplication)getApplication()).state;
  	
  	boolean hasItems = app.profiles.count() > 0;
  	ListView listing = (ListView)this.findViewById(R.id.profilesList);
  	TextView instruct = (TextView)this.findViewById(R.id.selectProfilePromptLbl);
  	TextView welcome = (TextView)this.findViewById(R.id.beginInstructLbl);
  	instruct.setVisibility(hasItems ? TextView.VISIBLE : TextView.GONE);
  	welcome.setVisibility(!hasItems ? TextView.VISIBLE : TextView.GONE);
  	
  	if(hasItems) {
  		ArrayAdapter items = new ArrayAdapter(this, R.layout.main_profile_item, app.profiles.getSummaries());
  		listing.setAdapter(items);
  	} else {
  		listing.setAdapter(null);
  	}
  }
	
	/**
	 * Both paths dismiss the dialog before reading its name and opening ProfileHome.
	 */
	private void createNewProfileDialog() {
		newProfileDialog = new Dialog(this);
		newProfileDialog.setContentView(R.layout.profile_name);
		newProfileDialog.setTitle("Enter name for new player");
		newProfileDialog.setCancelable(true);
		
		Button createBtn = (Button)newProfileDialog.findViewById(R.id.createProfileBtn);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void	onClick(View v) {
				newProfileDialog.dismiss();
				createProfileFromDialog();
			}
		});
		
		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
			
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent	event) {
				boolean	result = false;
				
				// the Enter key reports IME_NULL
				if(actionId == EditorInfo.IME_NULL) {
					newProfileDialog.dismiss();
					createProfileFromDialog();
					result = true;
				}
				
				return result;
			}};
		
		EditText edit = (EditText)newProfileDialog.findViewById(R.id.plyName);
		edit.setOnEditorActionListener(editorListener);
	}
	
	private void openProfileHome()   {
  	Intent i = new Intent();
  	i.setClass(this.getApplicationContext(), ProfileHome.class);
  	
  	this.startActivity(i);
	}
	
	private void openAbout()   {
  	Intent i = new Intent();
  	i.setClass(this.getApplicationContext(), AboutScreen.class);
  	
  	this.startActivity(i);
	}
	
	/**
	 * Creates a slot from the typed text, even if empty, then opens ProfileHome.
	 */
	private void createProfileFromDialog() {
		AppHolder app = ((GameApplication)getApplication()).state;
		EditText edit = (EditText)newProfileDialog.findViewById(R.id.plyName);
		String labelValue = edit.getText().toString();
		app.profiles.createSlot(labelValue);
		openProfileHome();
	}
	
	private void clearNameField()   {
		EditText	edit = (EditText)this.newProfileDialog.findViewById(R.id.plyName);
		edit.setText("");
	}
	
	/**
	 * The long-pressed row is selected first, so rename and delete act on that row; ids other than
	 * 0 and 1 return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		AppHolder app = ((GameApplication)getApplication()).state;
		ProfileManager profiles = app.profiles;
		int itemIndex = info.position;
		int id = item.getItemId();
		boolean result = true;
		profiles.select(itemIndex);
		
		if(id == 0) // rename
		{
			if(renameDialog == null) {
				createRenameDialog();
			}
			
			// set the name of the currently selected profile
			String currentName = profiles.getName();
			EditText edit = (EditText)renameDialog.findViewById(R.id.plyName);
			edit.setText(currentName);
			// Highlights the whole current name so that typing replaces it.
			edit.setSelection(0, currentName.length());
			renameDialog.show();
		} else if(id == 1) // delete
		{
			showDeleteConfirm();
		} else	{
			result = false;
		}
		
		return result;
	}

	/**
	 * Starts with no new-profile dialog so the first click builds it.
	 */
	@Override public void	onCreate(Bundle	savedInstanceState)	{
		super.onCreate(savedInstanceState);
		this.newProfileDialog = null;

		setContentView(R.layout.main);
		Button newProfileBtn = (Button)findViewById(R.id.newProfileBtn);
		newProfileBtn.setOnClickListener(this.newProfileClick);
		// set the click listeners
		findViewById(R.id.btnGetNewVersion).setOnClickListener(MarketLinks.appPageClickListener(this, "jumbovideopokerfree"));
		findViewById(R.id.aboutBtn).setOnClickListener(this.aboutClick);
		
		ListView listView = (ListView)findViewById(R.id.profilesList);
		listView.setOnItemClickListener(profileItemClick);
		
		// register popup menu
		this.registerForContextMenu(listView);
		// Item ids 0 and 1 are the rename and delete cases in onContextItemSelected.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo	menuInfo)	{
					menu.setHeaderTitle("Profile Options");
					menu.add(0,	0, 0,	"Rename Profile");
					menu.add(0,	1, 1,	"Delete Profile");
				}
		});
		
		refreshProfileList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshProfileList();
	}
}
