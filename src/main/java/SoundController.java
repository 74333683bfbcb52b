/**
 * Music for the game; sound ids are resource ids.
 */
public interface SoundController {
    public void setEnabled(boolean enabled);

    public void play(int soundId, int loopCount);

    public void releaseStopped();

    public void stop();

    public void silence();

    public void onStateChange(int soundId);
}
