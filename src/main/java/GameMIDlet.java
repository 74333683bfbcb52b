/*
 * Runs the game on one thread, started by startApp, ended by pauseApp, started again by resumeGame
 * and finished by destroyApp. Each pass of the run loop times the frame, picks the current Screen
 * from the scene id in Storage, and calls update, tick and repaint on it; during the start
 * sequence it drives the language and sound menus built on MessagePanel. Input callbacks from the
 * Display go to the current scene, or to the menu handling while starting. Scenes switch by
 * setting the scene id in Storage. On quit, the loop saves int slot 2 to the "settings" record and
 * disposes the controller and resources.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet with a single game thread. While starting is true it runs its own states: -1
 * loads assets, 1 shows the language list, 2 the sound list, 3 loads through updateFrame. After
 * that the current Screen is chosen from Storage.getScene().
 */
public abstract class GameMIDlet
extends MIDlet
implements Runnable,
Screen {
    /**
     * Milliseconds since the last resetFrameTimer, passed to scenes as totalTime; frames of 20, 25
     * and 30 ms give 75.
     */
    private int frameAccum = -1;
    /**
     * Clock time of the previous tickFrame; resumeGame resets it so the paused time is not added
     * to frameAccum.
     */
    private long lastTickMs = -1L;
    /**
     * frameIndex, frameTimes and frameTimeSum form a ring of the last eight capped frame
     * durations, with their running sum.
     */
    private int frameIndex = -1;
    private int[] frameTimes;
    private int frameTimeSum = -1;
    private Screen currentScene;
    protected Display display;
    protected SoundController sound;
    protected SoundBank soundBank;
    protected AppController controller;
    /**
     * Set by scene 4 or by destroyApp; it ends the run loop and triggers the save and teardown.
     */
    private boolean quitRequested;
    private boolean started;
    private boolean destroyed;
    /**
     * Set by pauseApp; it ends the run loop without saving, so resumeGame can start a new thread.
     */
    private boolean paused;
    /**
     * Makes onCleanup and Resources.release run at most once.
     */
    private boolean cleanedUp;
    /**
     * False when no "settings" record exists; state 1 then shows the language list instead of
     * going straight to the sound list.
     */
    private boolean languageSaved = true;
    /**
     * True from the first startApp until state 3 ends; while it is set, nextScene returns null and
     * the menus handle input.
     */
    private boolean starting;
    private boolean repaintFlag;
    /**
     * True only inside repaint, so paintScreen ignores paints that this MIDlet did not request.
     */
    private boolean painting;
    private boolean soundListBuilt;
    private boolean languageListBuilt;
    /**
     * Start-sequence state; it returns to -1 when the sequence ends, which resumeGame checks
     * before resuming music.
     */
    public int state = -1;
    /**
     * Command from a key, tap or the Display, stored during the start sequence until updateState
     * consumes it.
     */
    private Command pendingCommand;
    /**
     * The menu's current OK command; in the language list it is replaced on each move so that its
     * label matches the highlighted locale.
     */
    private Command selectCommand;
    private int localeCount;
    /**
     * One label per locale, read as string 69 after switching to that locale.
     */
    String[] selectLabels;
    private Thread gameThread;
    public static int screenWidth;
    public static int screenHeight;
    private static GameMIDlet instance;

    public GameMIDlet() {
        // instance is set before anything that can fail, so getInstance works even if setup stops
        // early.
        instance = this;
        // A failure at any step stops the remaining setup, and nothing reports it.
        try {
            this.frameTimes = new int[8];
            this.resetFrameTimer();
            this.display = GameFactory.createDisplay();
            GameMIDlet.screenWidth = this.display.getWidth();
            GameMIDlet.screenHeight = this.display.getHeight();
            this.sound = GameFactory.createSoundController();
            this.soundBank = new SoundBank(this.display);
            DataInputStream dataInputStream = Storage.openRecord("settings");
            if (dataInputStream != null) {
                // A stored record supplies int slot 2, the locale index that state 1 otherwise
                // asks for.
                Storage.setIntSlot(2, dataInputStream.readInt());
                dataInputStream.close();
            } else {
                this.languageSaved = false;
            }
            // Releases the reader opened above.
            Storage.closeStreams();
            Resources.init();
            // With a single locale, level flag 2 is set to 1.
            if (Resources.getLocales().length == 1) {
                Storage.setLevelFlag(2, 1);
            }
            MessagePanel.init(this.soundBank.getStyle());
            Storage.setLevelFlag(4, 1);
            this.controller = GameFactory.createController();
            // The controller is attached only after the sound bank and display exist, since it
            // receives both.
            this.controller.attach(this, this.soundBank, this.display);
        } catch (Throwable throwable) {
            return;
        }
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    private void cleanup() {
        if (!this.cleanedUp) {
            this.onCleanup();
            Resources.release();
            this.cleanedUp = true;
        }
    }

    protected void startApp() {
        try {
            // A started MIDlet is resuming after pauseApp; only the first call sets up and starts
            // the thread.
            if (this.started) {
                this.resumeGame();
            } else {
                // starting is set before the thread begins, so the first pass already runs the
                // start sequence instead of a scene.
                this.starting = true;
                this.loadSettings();
                this.onEnter();
                this.display.setListener(this);
                this.display.setActive(true);
                this.gameThread = new Thread(this);
                this.gameThread.start();
                this.started = true;
            }
        } catch (Throwable throwable) {
            return;
        }
    }

    protected void pauseApp() {
        try {
            // Stops the music. paused ends the run loop; waiting for it to end means a quick
            // resume cannot leave the old loop running beside the new one, and dropping the thread
            // lets resumeGame start a new one.
            this.sound.silence();
            this.paused = true;
            if (this.gameThread != null) {
                this.gameThread.join();
            }
            this.gameThread = null;
            // onPause runs only after join, so it never overlaps a pass of the loop.
            this.onPause();
        } catch (Throwable throwable) {
            return;
        }
    }

    protected void resumeGame() {
        try {
            // state is -1 both after the start sequence and before its first frame, and only then
            // is the game music resumed.
            if (this.state == -1) {
                this.resumeMusic();
            }
            // Makes the next paint redraw the backdrop through renderOverlay.
            Storage.fullRepaint = true;
            // Without this, the whole pause would be added to frameAccum on the first frame, since
            // only the averaged delta is capped.
            this.lastTickMs = System.currentTimeMillis();
            this.paused = false;
            if (this.gameThread == null) {
                this.gameThread = new Thread(this);
                this.gameThread.start();
            }
            // Applies while a start-sequence menu or loading screen is active.
            if (this.state != -1) {
                MessagePanel.scroll(0);
            }
        } catch (Throwable throwable) {
            return;
        }
    }

    protected void destroyApp(boolean unconditional) {
        try {
            // quitRequested ends the loop and join waits for the settings save in run; destroyed
            // keeps run from calling notifyDestroyed. A pause has ended the thread, so a started
            // game that is paused gets a new one to save.
            this.destroyed = true;
            this.quitRequested = true;
            if (this.gameThread == null && this.started) {
                this.gameThread = new Thread(this);
                this.gameThread.start();
            }
            if (this.gameThread != null) {
                this.gameThread.join();
                this.gameThread = null;
            }
        } catch (Throwable throwable) {
            return;
        }
    }

    public void run() {
        try {
            // Either flag ends the loop, but only quitRequested leads to the save below; after a
            // pause, the state is left as is for resumeGame.
            while (!this.quitRequested && !this.paused) {
                int frameTime = this.tickFrame();
                // The scene is read again after update because update may change it.
                Screen next = this.nextScene();
                if (next != this.currentScene) {
                    // The scene changed between frames, or the start sequence has ended.
                    this.enterScene(next);
                }
                if (this.currentScene != null) {
                    this.currentScene.update();
                    Screen screen = this.nextScene();
                    if (this.currentScene != screen) {
                        this.enterScene(screen);
                    } else if (this.currentScene == this.soundBank) {
                        this.onSettingsChanged();
                    }
                    if (!this.quitRequested && !this.paused) {
                        // Scenes other than this MIDlet also get the background tick before their
                        // own tick.
                        if (this.currentScene != this) {
                            this.tickBackground(frameTime, this.frameAccum);
                        }
                        this.currentScene.tick(frameTime, this.frameAccum);
                        this.repaint();
                    }
                } else if (this.starting) {
                    // On the frame where state 3 ends, updateState returns false and no repaint is
                    // made; the next pass enters the first scene.
                    boolean redraw = this.updateState(frameTime, this.frameAccum);
                    if (!this.quitRequested && !this.paused && redraw) {
                        this.repaint();
                    }
                }
                try {
                    // A pass that only yields lasts under a millisecond, and the averaged frame
                    // time then rounds down to 0, so each frame rests a little.
                    Thread.sleep(20);
                } catch (Exception exception) {
                }
            }
            if (this.quitRequested) {
                this.sound.silence();
                // createRecord only buffers the data, and the closeStreams call below writes it to
                // the record store, so that call must come before the MIDlet is destroyed.
                DataOutputStream dataOutputStream = Storage.createRecord("settings");
                dataOutputStream.writeInt(Storage.getIntSlot(2));
                dataOutputStream.close();
                Storage.closeStreams();
                this.onSave();
                this.onExit();
                this.controller.dispose();
                this.cleanup();
                // When quit came from scene 4, the MIDlet ends itself; when it came from
                // destroyApp, it does not.
                if (!this.destroyed) {
                    this.notifyDestroyed();
                }
            }
        } catch (Throwable throwable) {
            return;
        }
    }

    // A new scene gets show() and a fresh frame timer, so its setup time does not count as a
    // frame.
    private void enterScene(Screen screen) {
        // A null scene, from scene 4, is stored without show, which clears the current scene.
        if (screen != null) {
            screen.show();
            this.resetFrameTimer();
        }
        this.currentScene = screen;
    }

    public void repaint() {
        // paintScreen draws only while painting is true, so only a paint delivered within
        // display.serviceRepaints here is drawn.
        this.painting = true;
        this.display.repaint();
        this.display.serviceRepaints();
        this.painting = false;
    }

    public void paintScreen(Graphics graphics) {
        // only draws while a repaint requested by this MIDlet is being serviced
        if (!this.painting) {
            return;
        }
        if (this.currentScene != null) {
            // The overlay goes under every scene except this MIDlet, and only while fullRepaint is
            // set.
            if (this.currentScene != this && Storage.fullRepaint) {
                this.renderOverlay(graphics);
            }
            this.currentScene.paint(graphics, this.repaintFlag);
        } else if (this.starting) {
            this.renderState(graphics);
        }
    }

    public void keyPressed(int keyCode) {
        // Keys with no game action leave gameAction at 0, because the exception is caught.
        int gameAction = 0;
        try {
            gameAction = this.display.getGameAction(keyCode);
        } catch (Exception exception) {
        }
        if (this.currentScene != null) {
            this.currentScene.onKeyPressed(keyCode, gameAction);
        } else if (this.starting) {
            this.handleMenuInput(keyCode, gameAction);
        }
    }

    public void keyReleased(int keyCode) {
        if (this.currentScene != null) {
            this.currentScene.onKeyReleased(keyCode, this.display.getGameAction(keyCode));
        }
    }

    public void keyRepeated(int keyCode) {
        if (this.currentScene != null) {
            this.currentScene.onKeyRepeated(keyCode, this.display.getGameAction(keyCode));
        }
    }

    public void commandAction(Command command) {
        if (this.currentScene != null) {
            this.currentScene.onCommand(command);
        } else if (this.starting) {
            // Stored for updateState, which acts on it on the next frame.
            this.pendingCommand = command;
        }
    }

    public void handlePointer(int x, int y) {
        if (this.currentScene != null) {
            this.currentScene.onPointerPressed(x, y);
        } else if (this.starting && this.state == 3) {
            // The timed pictures take a tap as a key, which skips them.
            this.onPointerPressed(x, y);
        } else if (this.starting) {
            // map the hit panel element to the matching key press
            int hit = MessagePanel.hitTest(x, y);
            // The digit keys 8, 2 and 5 are down, up and select. Hits -1 and -4 are ignored.
            if (hit == -2) {
                this.handleMenuInput(Canvas.KEY_NUM8, this.display.getGameAction(Canvas.KEY_NUM8));
            } else if (hit == -3) {
                this.handleMenuInput(Canvas.KEY_NUM2, this.display.getGameAction(Canvas.KEY_NUM2));
            } else if (hit != -4 && hit != -1) {
                // The hit item becomes the selection before a simulated key 5, so tapping item 1
                // in the sound list queues select with menuIndex 1 and turns sound off.
                Storage.menuIndex = hit;
                this.handleMenuInput(Canvas.KEY_NUM5, this.display.getGameAction(Canvas.KEY_NUM5));
            }
        }
    }

    public void onPointerMove(int x, int y) {
        if (this.currentScene != null) {
            this.currentScene.onPointerDragged(x, y);
        }
    }

    public void onKeyEvent(int code) {
        if (this.currentScene != null) {
            this.currentScene.onKeyAction(code);
        }
    }

    protected abstract void onCleanup();

    protected abstract void loadSettings();

    protected abstract void resumeMusic();

    protected abstract void onPause();

    protected abstract void onExit();

    protected abstract void onEnter();

    protected abstract void onSave();

    protected abstract void loadImages();

    protected abstract void unloadImages();

    protected abstract boolean updateFrame(int frameTime, int totalTime);

    protected abstract void renderLoading(Graphics graphics);

    protected abstract void renderOverlay(Graphics graphics);

    protected abstract void tickBackground(int frameTime, int totalTime);

    protected abstract void onSettingsChanged();

    public abstract int[][] getLevelTable();

    public abstract String formatValue(int first, int second, int value);

    public abstract void onKeyPressed(int keyCode, int gameAction);

    private void loadAssets() {
        this.loadImages();
    }

    private void releaseAssets() {
        this.unloadImages();
    }

    /**
     * Key 8 or game action DOWN moves down, key 2 or UP moves up, and key 5 or FIRE queues the
     * select command for updateState. State 1 clamps to 0..localeCount - 1 and state 2 to 0..1;
     * state 3 forwards to onKeyPressed.
     */
    private void handleMenuInput(int keyCode, int gameAction) {
        switch (this.state) {
            case 1: {
                if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (Storage.menuIndex < this.localeCount - 1) {
                        ++Storage.menuIndex;
                        MessagePanel.scroll(1);
                        this.display.hideCommand(this.selectCommand);
                        // A Command's label is fixed when it is made, so a new command is built to
                        // show the label of the highlighted locale.
                        this.selectCommand = new Command(this.selectLabels[Storage.menuIndex], Command.OK, 1);
                        this.display.showCommand(this.selectCommand, null);
                    }
                    break;
                }
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (Storage.menuIndex > 0) {
                        --Storage.menuIndex;
                        MessagePanel.scroll(-1);
                        this.display.hideCommand(this.selectCommand);
                        this.selectCommand = new Command(this.selectLabels[Storage.menuIndex], Command.OK, 1);
                        this.display.showCommand(this.selectCommand, null);
                    }
                    break;
                }
                if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) break;
                this.pendingCommand = this.selectCommand;
                break;
            }
            case 2: {
                if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    // The sound list has two entries, so the index only moves between 0 and 1.
                    if (Storage.menuIndex == 0) {
                        ++Storage.menuIndex;
                        MessagePanel.scroll(1);
                    }
                    break;
                }
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (Storage.menuIndex == 1) {
                        --Storage.menuIndex;
                        MessagePanel.scroll(-1);
                    }
                    break;
                }
                if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) break;
                this.pendingCommand = this.selectCommand;
                break;
            }
            case 3: {
                this.onKeyPressed(keyCode, gameAction);
                break;
            }
        }
    }

    private boolean updateState(int frameTime, int totalTime) {
        boolean keepRunning = true;
        switch (this.state) {
            case -1: {
                // Assets load once, and the recursive call builds the language list in the same
                // frame.
                this.loadAssets();
                this.state = 1;
                keepRunning = this.updateState(frameTime, totalTime);
                break;
            }
            case 1: {
                // With a saved locale, the sound list starts on the next frame.
                if (this.languageSaved) {
                    this.state = 2;
                    break;
                }
                if (!this.languageListBuilt) {
                    String[] locales = Resources.getLocales();
                    this.localeCount = locales.length;
                    this.selectLabels = new String[this.localeCount];
                    for (int i = 0; i < this.localeCount; ++i) {
                        // Switching locale for each label leaves the last locale active until a
                        // choice is confirmed; with three locales, locale 2 stays active.
                        Resources.setLocale(i);
                        this.selectLabels[i] = Resources.getString(69);
                    }
                    // Falls back to the first entry when no default locale is reported. It is set
                    // first, so the command names the highlighted locale.
                    Storage.menuIndex = Resources.getDefaultLocale();
                    if (Storage.menuIndex == -1) {
                        Storage.menuIndex = 0;
                    }
                    this.selectCommand = new Command(this.selectLabels[Storage.menuIndex], Command.OK, 1);
                    this.display.showCommand(this.selectCommand, null);
                    MessagePanel.showList(locales.length, null, -1, 1, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight, null);
                    for (int i = 0; i < locales.length; ++i) {
                        MessagePanel.addItem(i, null, locales[i], 0);
                    }
                    MessagePanel.scroll(0);
                    this.languageListBuilt = true;
                    break;
                }
                if (this.pendingCommand != null) {
                    if (this.pendingCommand == this.selectCommand) {
                        // Only the select command confirms; any other pending command is dropped.
                        MessagePanel.refresh();
                        this.display.hideCommand(this.selectCommand);
                        this.selectCommand = null;
                        Resources.setLocale(Storage.menuIndex);
                        // Int slot 2 is written to the "settings" record when the game quits.
                        Storage.setIntSlot(2, Storage.menuIndex);
                        this.state = 2;
                    }
                    this.pendingCommand = null;
                    break;
                }
                break;
            }
            case 2: {
                if (!this.soundListBuilt) {
                    this.selectCommand = new Command(Resources.getString(69), Command.OK, 1);
                    this.display.showCommand(this.selectCommand, null);
                    Image soundOnIcon = Resources.loadImage(0);
                    Image soundOffIcon = Resources.loadImage(1);
                    MessagePanel.showList(2, null, -1, 0, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight, null);
                    MessagePanel.setLowerAligned(true);
                    MessagePanel.addItem(0, soundOnIcon, Resources.getString(86) + " " + Resources.getString(77), 0);
                    MessagePanel.addItem(1, soundOffIcon, Resources.getString(86) + " " + Resources.getString(78), 0);
                    // The list starts on entry 0, sound on.
                    Storage.menuIndex = 0;
                    this.soundListBuilt = true;
                    break;
                }
                // Any stored command ends state 2, but only the select command applies the choice;
                // any other command leaves slot 3 as it was.
                if (this.pendingCommand != null) {
                    if (this.pendingCommand == this.selectCommand) {
                        if (Storage.menuIndex == 0) {
                            // Slot 3 holds 0 for sound on and 1 for off, and EAS3D reads it before
                            // playing music.
                            Storage.setIntSlot(3, 0);
                            if (this.sound != null) {
                                this.sound.setEnabled(true);
                            }
                        } else {
                            Storage.setIntSlot(3, 1);
                            if (this.sound != null) {
                                this.sound.setEnabled(false);
                            }
                        }
                    }
                    MessagePanel.refresh();
                    this.display.hideCommand(this.selectCommand);
                    this.selectCommand = null;
                    MessagePanel.setLowerAligned(false);
                    this.state = 3;
                    break;
                }
                break;
            }
            case 3: {
                // Stays in state 3 while updateFrame returns true. Afterwards starting is
                // false, so nextScene picks the scene from Storage, set to 0 for the sound
                // bank.
                if (this.updateFrame(frameTime, totalTime)) break;
                // The assets are released and the state goes back to -1; resumeGame reads that -1
                // as the end of the start sequence.
                this.releaseAssets();
                this.state = -1;
                this.starting = false;
                keepRunning = false;
                Storage.setScene(0);
            }
        }
        return keepRunning;
    }

    private void renderState(Graphics graphics) {
        switch (this.state) {
            case 1: {
                MessagePanel.paint(graphics);
                break;
            }
            case 2: {
                MessagePanel.paint(graphics);
                break;
            }
            case 3: {
                this.renderLoading(graphics);
            }
        }
    }

    protected void resetFrameTimer() {
        // Eight seeded entries of 40 ms, summing to 320, make the first averages 40 ms rather than
        // 0.
        this.frameAccum = 0;
        this.lastTickMs = System.currentTimeMillis();
        this.frameIndex = 0;
        for (int i = 0; i < 8; ++i) {
            this.frameTimes[i] = 40;
        }
        this.frameTimeSum = 320;
    }

    // returns the average of the last eight frame durations, each capped at 500 ms
    private int tickFrame() {
        long now = System.currentTimeMillis();
        int delta = (int)(now - this.lastTickMs);
        // frameAccum gets the uncapped delta; only the value kept for the average is capped below.
        this.frameAccum += delta;
        this.lastTickMs = now;
        if (delta > 500) {
            delta = 500;
        }
        // The oldest entry is swapped for the new delta; for example, a sum of 320 with a 60 ms
        // delta replacing 40 gives 340, and an average of 340 >> 3 = 42.
        this.frameTimeSum -= this.frameTimes[this.frameIndex];
        this.frameTimeSum += delta;
        this.frameTimes[this.frameIndex] = delta;
        // Masking with 7 wraps the index from 7 back to 0.
        this.frameIndex = this.frameIndex + 1 & 7;
        return this.frameTimeSum >> 3;
    }

    /**
     * Null while the start sequence runs. Scene 0 gives the sound bank, 1 this MIDlet and 2
     * the controller, while 4 requests quit; 3 and other values keep the current scene.
     */
    private Screen nextScene() {
        if (this.starting) {
            return null;
        }
        // The initial scene value of 5 matches no case, so the current scene, null at first, stays
        // until a scene sets a known id.
        switch (Storage.getScene()) {
            case 0: {
                return this.soundBank;
            }
            case 1: {
                return this;
            }
            case 2: {
                return this.controller;
            }
            case 3: {
                return this.currentScene;
            }
            case 4: {
                // The run loop sees the null return, clears the current scene and exits to save.
                this.quitRequested = true;
                return null;
            }
        }
        return this.currentScene;
    }
}
