/*
 * Serves as both the concrete MIDlet and the in-game scene that nextScene returns for scene 1.
 * During the start sequence, updateFrame shows a white splash, then a black splash, then loads the
 * Level step by step under a progress bar, and returns false when loading ends. As a scene, show
 * prepares or restores the Level and offers a Continue command, update starts the Level once
 * Continue is chosen or the Level reports done, and paint and input go to the Level. The static
 * levelStarted, shared by onPause, show and update, keeps Level.start from running twice between
 * shows.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EAS3D
extends GameMIDlet
implements Screen {
    /**
     * -1 before the first frame, 0 first splash, 1 second splash, 2 loading, 3 loaded; keys and
     * taps reach the Level only in 3.
     */
    private int phase = -1;
    /**
     * Value of totalTime, in ms, after which the current splash phase ends.
     */
    private int phaseDeadline = -1;
    /**
     * Set by any key or tap before phase 3; ends the current splash early and is cleared when a
     * phase changes.
     */
    private boolean skipRequested = false;
    private Image firstSplashImage = null;
    private Image secondSplashImage = null;
    private Image bannerImage = null;
    private Image progressImage = null;
    private Level level;
    private boolean finished = false;
    /**
     * 0 means nothing queued, 2 starts the Level and its music, 1 hides Continue and sets sound
     * bank mode 1; update runs it once and resets it.
     */
    private int pendingAction = 0;
    private Command continueCommand = null;
    private Image commandImage = null;
    static final int[][] levelUnlocks = new int[][]{{136}};
    private int[] colorRgb = new int[]{255, 255, 255};
    /**
     * Tracks whether int slot 3 is 0, so onSettingsChanged can see music being switched back on.
     */
    private boolean musicOn = true;
    private boolean reservedFlag = true;
    private boolean extraFlag = true;
    /**
     * Step passed to Level.loadStep; it also sets the width of the progress bar.
     */
    private int levelIndex = 0;
    /**
     * Static and shared by onPause, show and update; show clears it, and the first of them to
     * start the Level sets it.
     */
    private static boolean levelStarted = false;

    @Override
    protected void onCleanup() {
    }

    @Override
    public String formatValue(int first, int second, int value) {
        return "" + value;
    }

    @Override
    protected void loadSettings() {
        // Level flag 6 starts at 1; show clears it and update sets it again once the Level is
        // done.
        Storage.setLevelFlag(6, 1);
        byte[] openLevels = new byte[10];
        try {
            // A stored record gives ten bytes copied into level flags 13 to 22, so byte 0 goes to
            // flag 13 and byte 9 to flag 22.
            DataInputStream dataInputStream = Storage.openRecord("OpenLevels");
            if (dataInputStream != null) {
                for (int n = 0; n < 10; ++n) {
                    openLevels[n] = dataInputStream.readByte();
                    Storage.setLevelFlag(13 + n, openLevels[n]);
                }
            } else {
                // first run: every level starts with the default state 2
                DataOutputStream dataOutputStream = Storage.createRecord("OpenLevels");
                for (int n = 0; n < 10; ++n) {
                    openLevels[n] = 2;
                    dataOutputStream.writeByte(2);
                    Storage.setLevelFlag(13 + n, 2);
                }
            }
            // Needed for the first-run branch, because createRecord only buffers and the default
            // record reaches the record store only here; it also closes the reader.
            Storage.closeStreams();
        } catch (Exception exception) {
        }
        // Runs even if reading failed part way, in which case the entries not yet read stay 0.
        LevelLoader.applyOpenLevels(openLevels, this.controller);
    }

    @Override
    protected void resumeMusic() {
        // GameMIDlet calls this on resume only while its state is -1; sound 22 loops with loop
        // count -1.
        this.sound.play(22, -1);
    }

    @Override
    protected void onPause() {
        // Runs after pauseApp has ended the game thread. If the Level was not started since the
        // last show, it starts it and queues action 2 so the next update hides Continue and
        // restarts the music; otherwise any queued action is dropped.
        if (!levelStarted) {
            this.level.start();
            levelStarted = true;
            this.pendingAction = 2;
        } else {
            this.pendingAction = 0;
        }
    }

    @Override
    protected void onExit() {
    }

    @Override
    protected void onEnter() {
    }

    @Override
    protected void onSave() {
    }

    @Override
    protected void loadImages() {
        // Called once through loadAssets when the start sequence begins; the splash images are
        // used by phases 0 and 1, and the banner by renderOverlay.
        this.firstSplashImage = Resources.loadImage(5);
        this.secondSplashImage = Resources.loadImage(6);
        this.progressImage = Resources.loadImage(3);
        this.sound.onStateChange(20);
        this.sound.onStateChange(22);
        this.sound.onStateChange(21);
        this.sound.onStateChange(24);
        this.sound.onStateChange(23);
        this.bannerImage = Resources.loadImage(7);
    }

    @Override
    protected void unloadImages() {
        // Only the progress image is dropped here: the splash images are already cleared in phase
        // 2, and the banner is still drawn by renderOverlay.
        this.progressImage = null;
    }

    @Override
    protected boolean updateFrame(int frameTime, int totalTime) {
        boolean running = true;
        // The first call creates the Level and sets a 2000 ms deadline; for example, with
        // totalTime at 300, phase 0 lasts until totalTime passes 2300.
        if (this.phase == -1) {
            this.phaseDeadline = totalTime + 2000;
            this.phase = 0;
            this.level = new Level();
        }
        // This is not an else branch, so phase 1 is checked on the same frame; because
        // skipRequested is cleared first, a single press skips only one splash. Sound 20 plays
        // only if the sound list left slot 3 at 0.
        if (this.phase == 0 && (this.phaseDeadline < totalTime || this.skipRequested)) {
            this.phaseDeadline = totalTime + 5000;
            this.phase = 1;
            this.skipRequested = false;
            if (Storage.getIntSlot(3) == 0) {
                this.sound.play(20, -1);
            }
        }
        if (this.phase == 1) {
            // The second splash ends 5000 ms after it began, or on a key or tap.
            if (this.phaseDeadline < totalTime || this.skipRequested) {
                this.phase = 2;
                this.skipRequested = false;
            }
        } else if (this.phase == 2) {
            // Both splash images are released and a collection is requested before each loading
            // step, to free memory for the Level.
            this.firstSplashImage = null;
            this.secondSplashImage = null;
            System.gc();
            if (!this.finished) {
                // A step of -1 restarts at index 0, 1 advances, and 0 ends loading; any other
                // value repeats the same index on the next frame.
                int step = this.level.loadStep(this.levelIndex);
                if (step == -1) {
                    this.levelIndex = 0;
                } else if (step == 1) {
                    ++this.levelIndex;
                } else if (step == 0) {
                    this.finished = true;
                    // Returning false makes updateState end the start sequence; phase 3 then sends
                    // input to the Level.
                    running = false;
                    this.skipRequested = false;
                    this.phase = 3;
                }
            }
        }
        return running;
    }

    @Override
    protected void renderLoading(Graphics graphics) {
        if (this.phase == 0) {
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            // -1 gives white, since only the low 24 bits of the colour are used.
            graphics.setColor(-1);
            graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (this.firstSplashImage != null) {
                graphics.drawImage(this.firstSplashImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (this.phase == 1) {
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (this.secondSplashImage != null) {
                // The centring is done by hand.
                graphics.drawImage(this.secondSplashImage, GameMIDlet.screenWidth / 2 - this.secondSplashImage.getWidth() / 2, GameMIDlet.screenHeight / 2 - this.secondSplashImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.phase == 2) {
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            // Fills with the same colour that renderOverlay uses.
            graphics.setColor(7257558);
            graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (this.progressImage != null) {
                graphics.drawImage(this.progressImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                int height = this.progressImage.getHeight();
                int width = this.progressImage.getWidth();
                graphics.setColor(0xFFFFFF);
                // The outline sits one image height below the screen centre and is 5 pixels tall;
                // the fill width is (levelIndex + 1) * width / 10, so with width 100 and
                // levelIndex 3 it is 40 pixels.
                graphics.drawRect((GameMIDlet.screenWidth >> 1) - (width >> 1), (GameMIDlet.screenHeight >> 1) + height, width, 5);
                graphics.fillRect((GameMIDlet.screenWidth >> 1) - (width >> 1), (GameMIDlet.screenHeight >> 1) + height, (this.levelIndex + 1) * width / 10, 5);
            }
        }
    }

    @Override
    public void tick(int frameTime, int totalTime) {
        this.level.tick(frameTime);
    }

    @Override
    protected void onSettingsChanged() {
        // GameMIDlet calls this on each frame in which the sound bank stays the current scene.
        // Comparing with the old value restarts sound 22 only when music changes from off to on,
        // not every frame.
        boolean wasOn = this.musicOn;
        this.musicOn = Storage.getIntSlot(3) == 0;
        this.sound.setEnabled(this.musicOn);
        if (!wasOn && this.musicOn) {
            this.sound.play(22, -1);
        }
    }

    @Override
    public void show() {
        // Created once and reused, because onCommand matches it by identity.
        if (this.continueCommand == null) {
            this.continueCommand = new Command(Resources.getString(118), Command.BACK, 1);
        }
        // When int slot 7 is 1, the message box and text saved in MessagePanel are shown again
        // instead of preparing the Level.
        if (Storage.getIntSlot(7) == 1) {
            if (MessagePanel.boxSaved) {
                MessagePanel.showBox(MessagePanel.savedX, MessagePanel.savedY, MessagePanel.savedWidth, MessagePanel.savedHeight, MessagePanel.savedAlpha, MessagePanel.savedAlign, MessagePanel.savedColors);
                MessagePanel.showMessage(MessagePanel.savedText);
            }
        } else {
            this.level.prepare();
        }
        this.sound.play(21, -1);
        this.level.enter();
        // Lets the next continue or pause start the level again. An action queued by a pause in
        // another scene is dropped, so the stage waits for Continue.
        levelStarted = false;
        this.pendingAction = 0;
        this.display.showCommand(this.continueCommand, this.commandImage);
        Storage.setLevelFlag(6, 0);
    }

    @Override
    public void update() {
        // A finished Level sets flag 6 and queues the same action as Continue, so the Level moves
        // on without a press.
        if (this.level.isDone()) {
            Storage.setLevelFlag(6, 1);
            this.pendingAction = 2;
        }
        // In action 2, start is skipped if onPause already started the Level since this show; the
        // Continue command is hidden either way and music 22 loops.
        switch (this.pendingAction) {
            case 2: {
                if (!levelStarted) {
                    this.level.start();
                    levelStarted = true;
                }
                this.display.hideCommand(this.continueCommand);
                soundBank.setMode(2);
                this.sound.play(22, -1);
                break;
            }
            case 1: {
                this.display.hideCommand(this.continueCommand);
                soundBank.setMode(1);
            }
        }
        // Each queued action runs on one frame only.
        this.pendingAction = 0;
    }

    @Override
    public void paint(Graphics graphics, boolean redraw) {
        this.level.draw(graphics);
    }

    @Override
    public void onKeyPressed(int keyCode, int gameAction) {
        // Before phase 3, any key sets the skip flag; during loading it has no effect and is
        // cleared when loading ends.
        if (this.phase == 3) {
            this.level.keyPressed(keyCode, gameAction);
        } else {
            this.skipRequested = true;
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int gameAction) {
    }

    @Override
    public void onKeyRepeated(int keyCode, int gameAction) {
        if (this.phase == 3) {
            this.level.keyRepeated(keyCode, gameAction);
        }
    }

    @Override
    public void onCommand(Command command) {
        // Only the Continue command queues an action; other commands are ignored.
        if (command == this.continueCommand) {
            this.pendingAction = 2;
        }
    }

    @Override
    public int[][] getLevelTable() {
        return levelUnlocks;
    }

    @Override
    protected void tickBackground(int frameTime, int totalTime) {
        // GameMIDlet calls this before the tick of every scene other than this one. Setting
        // fullRepaint means renderOverlay draws the backdrop on every such frame.
        Storage.fullRepaint = true;
        this.level.tickBackground(frameTime);
    }

    @Override
    protected void renderOverlay(Graphics graphics) {
        // paintScreen calls this before painting a scene other than this MIDlet, so the backdrop,
        // banner and Level overlay sit under that scene.
        if (Storage.fullRepaint) {
            graphics.setColor(7257558);
            graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            // The banner sits against the lower screen edge.
            graphics.drawImage(this.bannerImage, 0, GameMIDlet.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            this.level.drawOverlay(graphics);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // A tap before phase 3 skips a splash, the same as a key.
        if (this.phase == 3) {
            this.level.pointerPressed(x, y);
        } else {
            this.skipRequested = true;
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
    }

    @Override
    public void onKeyAction(int code) {
        if (this.phase == 3) {
            this.level.keyAction(code);
        }
    }
}
