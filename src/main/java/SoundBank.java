import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The menu, at scene 0: a MessagePanel list over the backdrop that EAS3D paints. Input only
 * notes a choice; update acts on it, so GameMIDlet sees the scene change there.
 */
public class SoundBank
implements Screen {
    protected Display display;
    // The first row that can be chosen and the number of rows.
    protected int first;
    protected int count;
    private int mode;
    private boolean built;
    private boolean chosen;
    private Command selectCommand;

    public SoundBank(Display display) {
        this.display = display;
    }

    // 0 header text, 1 header fill, 2 text, 4 box fill, 5 rows that are not choices, 6 selection
    // frame, 7 selected text, 8 box border.
    public int[] getStyle() {
        return new int[]{0xFFFFFF, 0x203060, 0x102040, 0, 0xF0F0E0, 0x7A2000, 0xFFFFFF, 0xFFFFFF, 0x203060};
    }

    // Mode 2 puts the last score first.
    public void setMode(int mode) {
        this.mode = mode;
        this.built = false;
    }

    public void show() {
        this.built = false;
    }

    public void update() {
        if (this.selectCommand == null) {
            this.selectCommand = new Command(Resources.getString(69), Command.OK, 1);
        }
        if (!this.built) {
            // Each visit starts on the first entry.
            Storage.menuIndex = 0;
            this.build();
            this.display.showCommand(this.selectCommand, null);
            this.built = true;
        }
        if (this.chosen) {
            this.chosen = false;
            int scene = Storage.getScene();
            this.choose(Storage.menuIndex);
            if (Storage.getScene() != scene) {
                this.display.hideCommand(this.selectCommand);
            }
        }
    }

    protected void build() {
        this.first = this.mode == 2 ? 1 : 0;
        this.count = this.first + 4;
        MessagePanel.showList(this.count, null, 119, 1, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight, null);
        if (this.first == 1) {
            MessagePanel.addItem(0, null, Resources.getString(121) + " " + Storage.resultScore, 2);
        }
        // Level flag 6 is 0 while a stage is under way.
        MessagePanel.addItem(this.first, null, Resources.getString(Storage.getLevelFlag(6) == 0 ? 118 : 122), 0);
        MessagePanel.addItem(this.first + 1, null, Resources.getString(120), 0);
        // Int slot 3 is 1 for sound off: icon 1 and string 78 ("Off"), else icon 0 and 77.
        int off = Storage.getIntSlot(3);
        MessagePanel.addItem(this.first + 2, Resources.getImage(off), Resources.getString(86) + " " + Resources.getString(77 + off), 0);
        MessagePanel.addItem(this.first + 3, null, Resources.getString(123), 0);
        this.select(Storage.menuIndex);
    }

    protected void select(int index) {
        Storage.menuIndex = Math.max(this.first, Math.min(this.count - 1, index));
        MessagePanel.scroll(0);
    }

    protected void choose(int index) {
        switch (index - this.first) {
            case 0: {
                Storage.setScene(1);
                break;
            }
            case 1: {
                Storage.setScene(2);
                break;
            }
            case 2: {
                // Int slot 3 is 0 for sound on; EAS3D.onSettingsChanged applies it to the music.
                Storage.setIntSlot(3, 1 - Storage.getIntSlot(3));
                this.build();
                break;
            }
            case 3: {
                Storage.setScene(4);
            }
        }
    }

    public void tick(int frameTime, int totalTime) {
    }

    public void paint(Graphics graphics, boolean redraw) {
        MessagePanel.paint(graphics);
    }

    // Keys 8 and 2 or DOWN and UP move, key 5 or FIRE chooses.
    public void onKeyPressed(int keyCode, int gameAction) {
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            if (Storage.menuIndex < this.count - 1) {
                ++Storage.menuIndex;
                MessagePanel.scroll(1);
            }
        } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
            if (Storage.menuIndex > this.first) {
                --Storage.menuIndex;
                MessagePanel.scroll(-1);
            }
        } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
            this.chosen = true;
        }
    }

    public void onKeyReleased(int keyCode, int gameAction) {
    }

    public void onKeyRepeated(int keyCode, int gameAction) {
    }

    public void onCommand(Command command) {
        if (command == this.selectCommand) {
            this.chosen = true;
        }
    }

    // A tap on a row chooses it; the bands above and below the list move the selection.
    public void onPointerPressed(int x, int y) {
        int hit = MessagePanel.hitTest(x, y);
        if (hit == -2) {
            this.onKeyPressed(Canvas.KEY_NUM8, 0);
        } else if (hit == -3) {
            this.onKeyPressed(Canvas.KEY_NUM2, 0);
        } else if (hit >= this.first) {
            this.select(hit);
            this.chosen = true;
        }
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onKeyAction(int code) {
    }
}
