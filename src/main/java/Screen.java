import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A scene run by GameMIDlet. show is called once when it becomes current; each frame calls update,
 * handleKey and paint.
 */
public interface Screen {
    public void update();

    public void show();

    public void handleKey(int frameTime, int totalTime);

    public void paint(Graphics graphics, boolean redraw);

    public void onPointerPressed(int keyCode, int gameAction);

    public void onPointerReleased(int keyCode, int gameAction);

    public void onPointerDragged(int keyCode, int gameAction);

    public void onCommand(Command command);

    public void onPointerHeld(int x, int y);

    public void onKeyRepeated(int x, int y);

    public void onKeyAction(int code);
}
