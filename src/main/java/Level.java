import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The ten stages, each a row of gates along the track. The player runs forward at a steady speed
 * and steps sideways; each gate passed within GATE_WIDTH of its x scores a point. The data
 * (resource 30) is a Camera3D record, the player's start, then per stage a count byte and that
 * many gate records.
 */
public class Level {
    private static final int DATA = 30;
    private static final int STAGES = 10;
    // Units a second forward, and a fifth of that for the gates behind the menus.
    private static final int SPEED = 160;
    private static final int BACKGROUND_SPEED = 32;
    private static final int STEP = 12;
    private static final int GATE_WIDTH = 20;
    private static final int TRACK_WIDTH = 108;
    private DataInputStream data;
    private Camera3D camera;
    private Entity[][] stages = new Entity[STAGES][];
    private Entity[] gates;
    private int nextGate;
    private int playerX;
    // Distances run in thousandths of a unit, so short frames still move.
    private int travel;
    private int backgroundTravel;
    private boolean running;
    private boolean done;

    // Step 0 opens the data and reads the camera; step i reads stage i. Returns 0 on the last.
    public int loadStep(int step) {
        if (step == 0) {
            this.data = new DataInputStream(new ByteArrayInputStream(Resources.loadBytes(DATA)));
            this.camera = new Camera3D();
            this.camera.load(this.data);
        }
        Entity[] stage = new Entity[0];
        try {
            stage = new Entity[this.data.readUnsignedByte()];
        } catch (Exception exception) {
            // A stage missing from the data stays empty.
        }
        for (int i = 0; i < stage.length; ++i) {
            stage[i] = new Entity();
            stage[i].load(this.data);
        }
        this.stages[step] = stage;
        if (step == STAGES - 1) {
            this.data = null;
            return 0;
        }
        return 1;
    }

    // The selected stage from the start, with its briefing in a box; int slot 7 marks it begun.
    public void prepare() {
        int stage = Storage.getSelectedLevel();
        this.gates = this.stages[stage];
        this.nextGate = 0;
        this.playerX = this.camera.x;
        this.travel = this.camera.z * 1000;
        this.done = false;
        Storage.resultScore = 0;
        MessagePanel.showBox(10, 40, GameMIDlet.screenWidth - 20, GameMIDlet.screenHeight - 60, 255, 1, null);
        MessagePanel.showMessage(Resources.getString(124) + " " + (stage + 1) + "\\n" + Resources.getString(125));
        Storage.setIntSlot(7, 1);
    }

    // Holds the stage until start.
    public void enter() {
        this.camera.setProjection(1.0f, 1000.0f, 60.0f);
        this.running = false;
    }

    public void start() {
        this.running = true;
    }

    public boolean isDone() {
        return this.done;
    }

    public void tick(int frameTime) {
        if (this.done) {
            // EAS3D.update has seen the stage done, so the menu comes back.
            Storage.setScene(0);
        } else if (this.running) {
            this.travel += SPEED * frameTime;
            int z = this.travel / 1000;
            while (this.nextGate < this.gates.length && this.gates[this.nextGate].z <= z) {
                if (Math.abs(this.gates[this.nextGate].x - this.playerX) <= GATE_WIDTH) {
                    ++Storage.resultScore;
                }
                ++this.nextGate;
            }
            if (this.nextGate == this.gates.length) {
                this.done = true;
                Storage.setIntSlot(7, 0);
            }
        }
    }

    public void draw(Graphics graphics) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setColor(0x4C9A2A);
        graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        this.drawGates(graphics, this.gates, this.travel / 1000);
        int x = (GameMIDlet.screenWidth >> 1) + this.playerX;
        int y = GameMIDlet.screenHeight - 40;
        graphics.setColor(0xFFE000);
        graphics.fillTriangle(x, y - 12, x - 8, y + 8, x + 8, y + 8);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(Resources.getString(121) + " " + Storage.resultScore, 4, 4, Graphics.TOP | Graphics.LEFT);
        if (!this.running) {
            Storage.fullRepaint = true;
            MessagePanel.paint(graphics);
        }
    }

    public void keyPressed(int keyCode, int gameAction) {
        if (!this.running) {
            return;
        }
        if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
            this.playerX = Math.max(-TRACK_WIDTH, this.playerX - STEP);
        } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
            this.playerX = Math.min(TRACK_WIDTH, this.playerX + STEP);
        }
    }

    public void keyRepeated(int keyCode, int gameAction) {
        this.keyPressed(keyCode, gameAction);
    }

    // A tap on the left half steps left, on the right half right.
    public void pointerPressed(int x, int y) {
        this.keyPressed(x < GameMIDlet.screenWidth >> 1 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6, 0);
    }

    // The * key leaves for the menu; int slot 7 stays 1, so the stage is kept.
    public void keyAction(int code) {
        if (this.running && code == Canvas.KEY_STAR) {
            Storage.setScene(0);
        }
    }

    public void tickBackground(int frameTime) {
        this.backgroundTravel += BACKGROUND_SPEED * frameTime;
    }

    // The selected stage's gates over the backdrop, starting again after the last.
    public void drawOverlay(Graphics graphics) {
        Entity[] stage = this.stages[Storage.getSelectedLevel()];
        int length = GameMIDlet.screenHeight;
        if (stage.length > 0) {
            length += stage[stage.length - 1].z;
        }
        this.drawGates(graphics, stage, this.backgroundTravel / 1000 % length);
    }

    // Seen from above: z is z units above the player's line near the bottom edge.
    private void drawGates(Graphics graphics, Entity[] stage, int z) {
        int centre = GameMIDlet.screenWidth >> 1;
        int bottom = GameMIDlet.screenHeight - 40;
        for (int i = 0; i < stage.length; ++i) {
            int y = bottom - (stage[i].z - z);
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(centre + stage[i].x - GATE_WIDTH, y, centre + stage[i].x + GATE_WIDTH, y);
            graphics.setColor(0xC02020);
            graphics.fillRect(centre + stage[i].x - GATE_WIDTH - 3, y - 3, 6, 6);
            graphics.fillRect(centre + stage[i].x + GATE_WIDTH - 3, y - 3, 6, 6);
        }
    }
}
