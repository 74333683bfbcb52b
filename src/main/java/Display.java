import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one Canvas. Every paint, key, pointer and command event is handed to the MIDlet.
 */
public class Display
extends Canvas
implements CommandListener {
    private GameMIDlet listener;

    public Display() {
        this.setCommandListener(this);
    }

    public void setListener(GameMIDlet listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        if (active) {
            javax.microedition.lcdui.Display.getDisplay(this.listener).setCurrent(this);
        }
    }

    // Commands carry no image on this device, so the image is not used.
    public void showCommand(Command command, Image image) {
        this.addCommand(command);
    }

    public void hideCommand(Command command) {
        this.removeCommand(command);
    }

    protected void paint(Graphics graphics) {
        this.listener.paintScreen(graphics);
    }

    protected void keyPressed(int keyCode) {
        this.listener.keyPressed(keyCode);
        // The raw code goes out too, for keys read by code rather than by game action.
        this.listener.onKeyEvent(keyCode);
    }

    protected void keyReleased(int keyCode) {
        this.listener.keyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        this.listener.keyRepeated(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        this.listener.handlePointer(x, y);
    }

    protected void pointerDragged(int x, int y) {
        this.listener.onPointerMove(x, y);
    }

    public void commandAction(Command command, Displayable displayable) {
        this.listener.commandAction(command);
    }
}
