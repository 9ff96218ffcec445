/*
 * Drives MainMenu, ProfileHome and AboutScreen under Robolectric by tapping their buttons, list
 * rows, context menu items and dialogs. It checks both what the screens show and which activity or
 * link each tap starts. Each test seeds profiles through the application's own ProfileManager
 * before building an activity, so the screens see that data. Results are then read back through
 * the same manager or through a fresh one that reads storage. The helpers turn the next started
 * intent into a short string, confirm the latest alert and fake a context-menu pick for a list
 * row.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Profiles, the About screen and the store links, tapped through the activities.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * This is the same manager the activities use, taken from GameApplication's state; a test that
     * replaces app.state leaves this field pointing at the old holder's manager.
     */
    private final ProfileManager profiles = ((GameApplication) RuntimeEnvironment.getApplication()).state.profiles;

    /**
     * Reports an activity launch as its short class name, such as .ProfileHome, and any other
     * intent as its action and data URL. It expects some intent to have been started, because
     * getNextStartedActivity has nothing to return otherwise.
     */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Presses the positive button of the newest alert, then runs the main looper's queued work, so
     * the click's effect is visible to the next assertion.
     */
    static void confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(MainMenu menu) {
        return (ListView) menu.findViewById(R.id.profilesList);
    }

    /**
     * Calls the menu's handler with a fake item whose menu info holds the row position; in these
     * tests id 0 renames and id 1 deletes.
     */
    static void contextItem(MainMenu menu, int id, int position) {
        menu.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    @Test
    public void mainMenuListsProfilesAndTappingOneOpensIt() {
        profiles.createSlot("Ann");
        profiles.createSlot("Bob");
        // Bob, created last, is the selected slot, so the one-cent charge lands on him and shows
        // as $4999.99.
        profiles.deductChips(1);
        profiles.saveSelected();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        ListView list = list(menu);
        assertEquals(2, list.getCount());
        assertEquals("Ann\n$5000", list.getItemAtPosition(0).toString());
        assertEquals("Bob\n$4999.99", list.getItemAtPosition(1).toString());
        // With profiles present, the welcome text hides and the select-a-profile prompt shows;
        // StartTest checks the reverse.
        assertEquals(View.GONE, menu.findViewById(R.id.beginInstructLbl).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.selectProfilePromptLbl).getVisibility());

        // Tapping a row selects that profile before ProfileHome starts.
        list.performItemClick(null, 0, 0);
        assertEquals(".ProfileHome", started(menu));
        assertEquals("Ann", profiles.getName());
    }

    @Test
    public void newProfileByButtonOrEnterKeyOpensItsHomeAndSurvivesRestart() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.newProfileBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.plyName)).setText("Ann");
        dialog.findViewById(R.id.createProfileBtn).performClick();
        assertEquals(".ProfileHome", started(menu));
        assertEquals("Ann", profiles.getName());

        // The same dialog object is shown again with its name field cleared, which is why dialog
        // and name can be reused below.
        menu.findViewById(R.id.newProfileBtn).performClick();
        EditText name = (EditText) dialog.findViewById(R.id.plyName);
        assertEquals("", name.getText().toString());
        // The editor action creates the profile just as the button does and dismisses the dialog,
        // and the empty name becomes Player.
        name.onEditorAction(EditorInfo.IME_NULL);
        assertFalse(dialog.isShowing());
        assertEquals(".ProfileHome", started(menu));
        assertEquals("Player", profiles.getName());

        menu.findViewById(R.id.newProfileBtn).performClick();
        // A slash stays in the name, and the profile must still save and read back.
        name.setText("Al/Bo");
        dialog.findViewById(R.id.createProfileBtn).performClick();
        assertEquals(".ProfileHome", started(menu));
        assertEquals("Al/Bo", profiles.getName());

        // Read back from storage, the slots come in creation order, each with the starting $5000.
        ProfileManager read = new ProfileManager(RuntimeEnvironment.getApplication());
        assertEquals(3, read.count());
        assertEquals("Ann\n$5000", read.getSummaries()[0].toString());
        assertEquals("Player\n$5000", read.getSummaries()[1].toString());
        assertEquals("Al/Bo\n$5000", read.getSummaries()[2].toString());
    }

    @Test
    public void restartListsTheProfilesWhosePlayerFilesCanBeRead() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        for (String name : new String[] {"Ann", "Bob", "Cy"}) {
            profiles.createSlot(name);
        }
        // Ann's player file is deleted and Bob's is overwritten as empty; the test takes the
        // player file name as the save file name without its save_ prefix.
        profiles.select(0);
        app.deleteFile(profiles.getSaveFileName().substring("save_".length()));
        profiles.select(1);
        app.openFileOutput(profiles.getSaveFileName().substring("save_".length()), 0).close();

        // A new AppHolder acts as a restart that reloads profiles from storage, and only Cy, whose
        // file still reads, is listed.
        app.state = new AppHolder(app);
        ListView list = list(Robolectric.buildActivity(MainMenu.class).setup().get());
        assertEquals(1, list.getCount());
        assertEquals("Cy\n$5000", list.getItemAtPosition(0).toString());
    }

    @Test
    public void contextMenuRenamesAndDeletesARow() {
        profiles.createSlot("Ann");
        profiles.createSlot("Bob");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        // Rename on row 0 opens the name dialog filled with Ann; submitting an empty name keeps
        // Ann.
        contextItem(menu, 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.plyName);
        assertEquals("Ann", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.createProfileBtn).performClick();
        assertEquals("Ann\n$5000", list(menu).getItemAtPosition(0).toString());
        // The same dialog serves row 1, refilled with Bob, and the editor action renames him to
        // Cy.
        contextItem(menu, 0, 1);
        assertEquals("Bob", name.getText().toString());
        name.setText("Cy");
        name.onEditorAction(EditorInfo.IME_NULL);
        assertEquals("Cy\n$5000", list(menu).getItemAtPosition(1).toString());

        // Delete asks first: the row stays until the alert is confirmed.
        contextItem(menu, 1, 0);
        assertEquals(2, list(menu).getCount());
        confirm();
        assertEquals(1, list(menu).getCount());
        assertEquals("Cy\n$5000", list(menu).getItemAtPosition(0).toString());
    }

    @Test
    public void profileHomeOptionsRenameAndDelete() {
        profiles.createSlot("Ann");
        profiles.createSlot("Bob");
        // ProfileHome opens on the selected slot, which is Bob, the last one created.
        ProfileHome home = Robolectric.buildActivity(ProfileHome.class).setup().get();
        home.findViewById(R.id.profileOptionsBtn).performClick();
        Dialog options = ShadowDialog.getLatestDialog();

        options.findViewById(R.id.renameProfileBtn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.plyName);
        assertEquals("Bob", name.getText().toString());
        name.setText("Kim");
        rename.findViewById(R.id.createProfileBtn).performClick();
        assertEquals("Kim", ((TextView) home.findViewById(R.id.profileTitle)).getText().toString());

        // The options dialog stays referenced after the rename, so its delete button can be
        // pressed directly; confirming finishes ProfileHome and leaves only Ann.
        options.findViewById(R.id.delProfileBtn).performClick();
        confirm();
        assertTrue(home.isFinishing());
        assertEquals(1, profiles.count());
        assertEquals("Ann\n$5000", profiles.getSummaries()[0].toString());
    }

    @Test
    public void profileHomeShowsBalanceResetsItAndBeginsPlay() throws Exception {
        profiles.createSlot("Ann");
        // 150000 cents is $1500, which leaves $3500 of the starting $5000.
        profiles.deductChips(150000);
        profiles.setVariant(9);
        // An empty file under the save file name is enough to make the resume button show.
        RuntimeEnvironment.getApplication().openFileOutput(profiles.getSaveFileName(), 0).close();
        ActivityController<ProfileHome> controller = Robolectric.buildActivity(ProfileHome.class).setup();
        ProfileHome home = controller.get();

        assertEquals("Ann", ((TextView) home.findViewById(R.id.profileTitle)).getText().toString());
        TextView balance = (TextView) home.findViewById(R.id.profileBalanceLbl);
        assertEquals("$3500", balance.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.resumeGameBtn).getVisibility());

        // Reset changes nothing until it is confirmed, and then restores $5000.
        home.findViewById(R.id.resetBalanceBtn).performClick();
        assertEquals("$3500", balance.getText().toString());
        confirm();
        assertEquals("$5000", balance.getText().toString());

        // Beginning play starts GameScreen, removes the save file and leaves variant 5 instead of
        // the 9 set above. After a pause and resume the resume button hides, since no save
        // remains.
        home.findViewById(R.id.beginPlayBtn).performClick();
        assertEquals(".GameScreen", started(home));
        assertFalse(profiles.hasSaveFile());
        assertEquals(5, profiles.getVariant());
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.resumeGameBtn).getVisibility());
    }

    @Test
    public void aboutButtonOpensAboutScreen() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.aboutBtn).performClick();
        assertEquals(".AboutScreen", started(menu));
    }

    @Test
    public void storeLinksStartTheirPages() {
        String view = Intent.ACTION_VIEW + " ";
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        // Each About button starts a view intent for its page: the website, the publisher search
        // and the paid game's listing.
        about.findViewById(R.id.btnWebsite).performClick();
        assertEquals(view + "http://www.weldavel.com", started(about));
        about.findViewById(R.id.btnMarket).performClick();
        assertEquals(view + "market://search?q=com.weldavel", started(about));
        about.findViewById(R.id.buyBtn).performClick();
        assertEquals(view + "market://details?id=com.weldavel.videopoker", started(about));

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // MainMenu and ProfileHome send their new-version buttons to the same listing.
        menu.findViewById(R.id.btnGetNewVersion).performClick();
        assertEquals(view + "market://details?id=com.weldavel.jumbovideopokerfree", started(menu));

        profiles.createSlot("Ann");
        ProfileHome home = Robolectric.buildActivity(ProfileHome.class).setup().get();
        home.findViewById(R.id.btnGetNewVersion).performClick();
        assertEquals(view + "market://details?id=com.weldavel.jumbovideopokerfree", started(home));
        home.findViewById(R.id.moreGamesBtn).performClick();
        assertEquals(view + "market://search?q=com.weldavel", started(home));
    }
}
