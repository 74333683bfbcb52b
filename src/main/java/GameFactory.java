/**
 * Creates the platform parts that GameMIDlet runs on.
 */
public final class GameFactory {
    public static Display createDisplay() {
        return new Display();
    }

    public static SoundController createSoundController() {
        return new MidiPlayer();
    }

    public static AppController createController() {
        return new LevelSelect();
    }
}
