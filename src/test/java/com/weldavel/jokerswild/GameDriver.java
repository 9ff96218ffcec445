/*
 * Builds a GameScreen under Robolectric and drives it by hand. The constructor takes the GL view's
 * renderer and calls its surface callbacks with a recording GL10 proxy. frame() draws one frame
 * and drains the main looper, and runUntil repeats frames until a condition holds. Helpers read
 * the game's private state by reflection, and saveRound writes a save file before start so that a
 * test can resume a chosen round. Every driver is registered so that stopAll can stop its game
 * afterwards.
 */
package com.weldavel.jokerswild;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays GameScreen as a device would: the GL thread's part (the renderer's three calls, with a
 * plain GL10 stand-in that records its calls) and the main looper's messages.
 */
final class GameDriver {
    final ActivityController<GameScreen> controller;
    final GameScreen activity;
    final GameRenderer renderer;
    /**
     * The GL calls of the last frame, by name, with the mode of glDrawElements and the texture of
     * glBindTexture ("glDrawElements:4"). Textures get the ids 1, 2, ... in the order they load.
     */
    final List<String> calls = new ArrayList<String>();
    /**
     * Last texture id handed out; it is pre-incremented, so ids start at 1.
     */
    private int textureCount;
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                String name = method.getName();
                // Writes the next id into the caller's array at the given offset, so each texture
                // binds under its own id.
                if (name.equals("glGenTextures")) {
                    ((int[]) args[1])[(Integer) args[2]] = ++textureCount;
                }
                calls.add(name.equals("glDrawElements") ? name + ":" + args[0]
                        : name.equals("glBindTexture") ? name + ":" + args[1] : name);
                Class<?> type = method.getReturnType();
                // A null returned for a boolean or int method would fail on unboxing, so those get
                // false and 0, and every other method gets null.
                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
            });

    /** Drivers whose game may still run; its logic thread polls until the game is stopped. */
    private static final List<GameDriver> running = new ArrayList<GameDriver>();

    private GameDriver() {
        running.add(this);
        // setup runs the activity through create, start and resume. The renderer's surface
        // callbacks are then called directly with a 480x800 surface, the size GameScreenTest's
        // touch coordinates assume.
        controller = Robolectric.buildActivity(GameScreen.class).setup();
        activity = controller.get();
        renderer = ReflectionHelpers.getField(activity.findViewById(R.id.glview), "mRenderer");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
    }

    /** The profile that the game plays is created first, as MainMenu does. */
    static ProfileManager newProfile() {
        ProfileManager profiles = ((GameApplication) RuntimeEnvironment.getApplication()).state.profiles;
        profiles.createSlot("Ann");
        return profiles;
    }

    /** Opens the game screen and runs frames until the textures are loaded and play can start. */
    static GameDriver start() {
        GameDriver driver = new GameDriver();
        // The gameplay widgets are shown only after loading ends, so start returns a driver that
        // is ready to play.
        driver.runUntil(() -> driver.activity.findViewById(R.id.gameplayWidgets).isShown());
        return driver;
    }

    /**
     * Returns straight after setup, so a test can watch the loading frames itself.
     */
    static GameDriver open() {
        return new GameDriver();
    }

    void frame() {
        // Cleared first so that calls lists only this frame's GL calls.
        calls.clear();
        renderer.onDrawFrame(gl);
        // Idling runs the messages queued on the main looper, so UI changes the frame triggers are
        // visible when it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void runUntil(BooleanSupplier done) {
        // The loop fails after 20 seconds, and the 2 ms sleep lets the game's logic thread advance
        // between frames.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frame();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    Button button() {
        return (Button) activity.findViewById(R.id.hitDrawBtn);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the button and plays until it offers the given action again. */
    void tapUntil(String next) {
        button().performClick();
        // Waits for enabled as well as the label, so the next tap is accepted.
        runUntil(() -> button().isEnabled() && button().getText().toString().equals(next));
    }

    void deal() {
        tapUntil("Draw");
    }

    void draw() {
        tapUntil("Deal");
    }

    CardTableView table() {
        // The activity's game field holds the GameController, and that controller's own game field
        // is the CardTableView.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "game"), "game");
    }

    <T> T field(String name) {
        return ReflectionHelpers.getField(table(), name);
    }

    int[] mainCards() {
        // Copies are returned, so later frames can't change a snapshot a test keeps.
        return ((HandLayout) field("cardSlots")).cards.clone();
    }

    boolean[] holds() {
        return ((boolean[]) field("holdFlags")).clone();
    }

    /** Writes the selected profile's saved round: 10 hands at $1, in the hold phase or dealing. */
    static void saveRound(ProfileManager profiles, int state, int[] cards, boolean[] holds) throws IOException {
        // Mode 0 is the private mode, which replaces any earlier save of the selected profile.
        DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput(profiles.getSaveFileName(), 0));
        // Fixed header values in the order the save file expects; the second one is the state.
        for (int value : new int[] {1, state, 5, 2, 6}) {
            out.writeInt(value);
        }
        for (int card : cards) {
            out.writeInt(card);
        }
        // Hold flags follow the cards only in state 2, so holds may be null for any other state.
        for (int i = 0; state == 2 && i < 5; i++) {
            out.writeBoolean(holds[i]);
        }
        out.close();
    }

    /** Stops the games a test left running, as leaving their screens would. */
    static void stopAll() {
        for (GameDriver driver : running) {
            ((GameController) ReflectionHelpers.getField(driver.activity, "game")).stop();
        }
        // Cleared so the next test starts with no drivers registered.
        running.clear();
    }

    /** Leaves the screen as the user would, which stops the game. */
    void leave() {
        // Runs pause, stop and destroy, which stops the game; leavingMidRoundSavesItForResume
        // shows that this also saves the round.
        controller.pause().stop().destroy();
    }
}
