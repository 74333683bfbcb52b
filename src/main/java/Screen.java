import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A scene run by GameMIDlet. show is called once when it becomes current; each frame calls update,
 * tick and paint.
 */
public interface Screen {
    public void update();

    public void show();

    public void tick(int frameTime, int totalTime);

    public void paint(Graphics graphics, boolean redraw);

    public void onKeyPressed(int keyCode, int gameAction);

    public void onKeyReleased(int keyCode, int gameAction);

    public void onKeyRepeated(int keyCode, int gameAction);

    public void onCommand(Command command);

    public void onPointerPressed(int x, int y);

    public void onPointerDragged(int x, int y);

    public void onKeyAction(int code);
}
