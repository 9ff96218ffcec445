/*
 * Runs the game updates on a separate thread and passes each frame back and forth with the
 * renderer, using a one-permit semaphore and the volatile state field. The logic thread waits for
 * STATE_UPDATE, updates, then sets STATE_DRAW; the renderer draws, then sets STATE_UPDATE. start
 * must run before the other calls, because it creates the lock, the game view and the thread. stop
 * sets STATE_STOPPED, waits for the thread to exit, then saves the game. The other methods forward
 * settings and queries to the game view; some of them check for a null game and some don't.
 */
package com.weldavel.jokerswild;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class GameController {

    /*
     * Game Controller that runs the game logic thread and
     * forwards calls to the game.
     */
    public static final int STATE_UPDATE = 0;
    public static final int STATE_DRAW = 1;
    public static final int STATE_STOPPED = 2;

    private Thread logicThread;
    
    //List of all saved profiles
    private ProfileManager profiles;
    
    private Handler uiHandler;
    
    //Dimensions of the game view
    private int width, height;
    
    private CardTableView game;
    private LoadingBar loadingBar;
    private TextureManager textures;
    private boolean timerStarted;
    
    /**
     * Changed by the logic thread and the GL thread while holding lock; volatile so each thread
     * sees the other's last write.
     */
    public volatile int state;
    
    /**
     * Null until start runs; its single permit means only one thread at a time checks or changes
     * state.
     */
    public Semaphore lock;
    
    
    private long lastFrameTime;
    
    Runnable gameLoop = new Runnable() {
        @Override
        public void run() {
            // Each pass waits for STATE_UPDATE, runs one update, then hands the frame to the
            // renderer.
            while (true) {
                //Wait until STATE_UPDATE
                boolean spinLock = true;
                while (spinLock) {
                    // The permit is held from this check through updateGame and the switch to
                    // STATE_DRAW, so the renderer cannot draw during an update.
                    lock.acquireUninterruptibly();
                    if (state == STATE_STOPPED) {//stop life cycle
                        lock.release();//unlock the semaphore
                        return;
                    } else if (state == STATE_UPDATE) {
                        spinLock = false;//stop looping
                    } else {
                        // Releasing before sleeping lets the renderer take the permit and finish
                        // its frame; sleep(0) only yields briefly before the next check.
                        lock.release();
                        try {//spin until the state is correct
                            Thread.sleep(0);
                        } catch (InterruptedException e) {}
                    }
                }
                
                //Update the game state
                updateGame();
                
                //Lock the state for drawing and allow draw to occur
                state = STATE_DRAW;
                // Releases the permit taken at the top of the pass, so the renderer can now see
                // STATE_DRAW.
                lock.release();
            }
        }
    };
    private boolean started = false;
    private Handler gameHandler;
    
    public GameController(Handler handler, Handler uiHandler) {
        this.uiHandler = uiHandler;
        this.gameHandler = handler;
        lock = null;
    }
    
    /** Advances the game by the time elapsed since the last update, at most one second. */
    private void updateGame(){
        // While the game is still loading, no time passes and draw keeps showing the loading bar.
        // The first pass that sees the game loaded sends message 0 to the UI handler and sets
        // started, so this happens only once.
        if (!started) {
            if (game.isLoaded()) {
                uiHandler.sendEmptyMessage(0);
                started = true;
            } else {
                return;
            }
        }
        long timestamp = System.currentTimeMillis();
        // The first timed pass only records the time, so time spent loading is not passed to
        // update.
        if (!timerStarted) {
            timerStarted = true;
            lastFrameTime = timestamp;
        } else {
            long interval = timestamp - lastFrameTime;
            // The clamp keeps a long pause from moving the game far ahead; e.g. a 3500 ms gap
            // updates by 1000 ms.
            if (interval > 1000) {
                interval = 1000;
            }
            game.update(interval);//update game mechanics
            
            lastFrameTime = timestamp;
        }
    }
    
    /** Lets the renderer know that it should stop running and allows the
     * game state to be saved.
     */
    public void stop() {
        // lock is null until start runs, so calling stop before start does nothing.
        if (lock != null) {
            // Taking the permit waits for any update or draw in progress to finish before onPause
            // runs and the state changes.
            lock.acquireUninterruptibly();
            if (game != null) {
                game.onPause();
            }
            state = STATE_STOPPED;
            lock.release();
            // Waits so that saveState runs only after the logic thread has returned and can no
            // longer change the game.
            while (logicThread.isAlive()) {//wait until thread finishes
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {}
            }
            if (game != null) {
                game.saveState();
            }
        }
    }
    
    /** Passes the given card style to the game.
     * @param style The new card style.
     */
    public void setCardStyle(int style) {
        game.setStyle(style);//update the games data
    }
    
    /** Sets the dimensions of the gl view.
     * @param width The horizontal size.
     * @param height The vertical size.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Requires start to have created game; loadingBar is null-checked, but game is not.
        game.resize(this.width, this.height);
        if (loadingBar != null) {
            loadingBar.setSize(this.width, this.height);
        }
    }

    public void start(Context context, TextureManager textures) {
        
        //Load application
        GameApplication app = (GameApplication)context.getApplicationContext();
        AppHolder gd = app.state;
        profiles = gd.profiles;
        
        // A new semaphore and STATE_UPDATE are set before the thread starts, so its first pass
        // updates instead of waiting.
        lock = new Semaphore(1);
        state = STATE_UPDATE;
        
        //Update properties
        this.textures = textures;
        
        //Load the loading bar
        this.started = false;
        this.loadingBar = new LoadingBar(this.textures);
        // Uses the size stored by an earlier setSize; both values are 0 if none has run yet.
        this.loadingBar.setSize(width, height);
        
        //Initialize model
        this.game = new CardTableView(context, this.textures, gameHandler);
        
        //Start game thread
        this.timerStarted = false;
        this.logicThread = new Thread(gameLoop, "VideoPokerLogic");
        this.logicThread.start();
        
        this.gameHandler.sendEmptyMessage(0);
    }
    
    public void draw(GL10 gl) {
        // Shows the loading bar with the game's load progress until updateGame sees the game
        // loaded.
        if (started) {
            game.draw(gl);
        } else {
            loadingBar.draw(gl, game.getLoadProgress());
        }
    }

    public void setCardSound(boolean value) {
        this.game.setCardSound(value);
    }

    public void copySelectedHand(int[] cards) {
        this.game.copySelectedHand(cards);   
    }

    public boolean onTouch(float x, float y) {
        // Touches made before loading finishes are reported as not handled.
        if (started) {
            return this.game.onTouch(x, y);
        } else {
            return false;
        }
    }

    public void deal() {
        this.game.requestDeal();
    }

    public void setBetIndex(int index) {
        if (this.game != null) {
            this.game.setBetIndex(index);
        }
    }

    public void setFullscreen(boolean value) {
        if (this.game != null) {
            this.game.setFullscreen(value);
        }
    }

    /**
     * -1 is returned when start has not yet created the game; the other null-checked getters
     * likewise return fixed defaults.
     */
    public int getGameState() {
        return this.game == null ? -1 : this.game.getGameState();
    }

    public void setGameMode(int mode) {
        if (this.game != null) {
            this.game.setPendingGameMode(mode);
        }
    }

    public void setWinSound(boolean value) {
        if (this.game != null) {
            this.game.setWinSound(value);
        }
    }

    public String getPayTableTitle() {
        return this.game.getVariantName();
    }

    public void setTexturedBackground(boolean value) {
        if (this.game != null) {
            this.game.setTexturedBackground(value);
        }        
    }

    public GameLogic getGameLogic() {
        return this.game.getGameLogic();
    }

    public void setAutoHold(boolean value) {
        if (this.game != null) {
            this.game.setAutoHold(value);
        }        
    }

    public boolean payBet() {
        return this.game.payBet();
    }

    public void setKeepScreenOn(boolean value) {
        this.game.setKeepScreenOn(value);
    }

    public boolean isTexturedBackground() {
        return this.game.isTexturedBackground();
    }

    public void setTurbo(boolean value) {
        this.game.setTurbo(value);
    }

    public int getCardStyle() {
        return this.game == null ? 0 : this.game.tableStyle;
    }

    public int getBetIndex() {
        return this.game.betIndex;
    }

    public int getGameMode() {
        return this.game.gameMode;
    }

    public String getBetLabel() {
        return this.game.getBetLabel();
    }

    public String getLastWinLabel() {
        return this.game == null ? null : this.game.getLastWinLabel();
    }

    public int getBetValue() {
        return this.game.getBetValue();
    }

    public boolean isCardSound() {
        return this.game == null ? false : this.game.isCardSound();
    }

    public boolean isWinSound() {
        return this.game == null ? false : this.game.isWinSound();
    }

    public boolean isFullscreen() {
        return this.game == null ? true : this.game.isFullscreen();
    }

    public boolean isKeepScreenOn() {
        return this.game == null ? true : this.game.isKeepScreenOn();
    }

    public void loadState() {
        this.game.loadState();
    }

    public void selectNext() {
        this.game.selectNext();
    }

    public void selectPrevious() {
        this.game.selectPrevious();
    }

    public int getMultiplier() {
        return this.game.getMultiplier();
    }

    public int getSelectedHand() {
        return this.game.getSelectedHand();
    }

    public boolean isAutoHold() {
        return this.game.isAutoHold();
    }

    public boolean isTurbo() {
        return this.game.isTurbo();
    }
}
