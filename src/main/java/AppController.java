/**
 * A Screen that GameMIDlet attaches when it is built and disposes on quit.
 */
public interface AppController
extends Screen {
    public void attach(GameMIDlet midlet, SoundBank soundBank, Display display);

    public int selectOption(int id, int[] values, String title);

    public void dispose();
}
