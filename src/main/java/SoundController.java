/**
 * Music for the game; sound ids are resource ids.
 */
public interface SoundController {
    public void setEnabled(boolean enabled);

    public void play(int soundId, int loopCount);

    public void resume();

    public void stop();

    public void restart();

    public void onStateChange(int soundId);
}
