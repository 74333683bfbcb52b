/*
 * Plays one MIDI resource at a time through an MMAPI Player. Play closes any earlier player,
 * builds a new one from the resource bytes, sets volume 75 and the requested loop count, and
 * starts it. Turning sound off silences it and makes later play calls return at once. Errors while
 * creating or closing a player are swallowed.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
implements PlayerListener,
SoundController {
    private Player player;
    private boolean enabled = true;
    /**
     * True from play until stop; releaseStopped frees the player only while it is false.
     */
    private boolean playing;

    public void onStateChange(int soundId) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            this.silence();
        }
    }

    @Override
    public void play(int soundId, int loopCount) {
        if (!this.enabled) {
            return;
        }
        // Sound id -1 plays nothing and leaves the current sound running.
        if (soundId == -1) {
            return;
        }
        // The earlier player is closed first, so two sounds never overlap.
        this.stop();
        this.playing = true;
        this.startPlayer(soundId, loopCount);
    }

    @Override
    public void releaseStopped() {
        if (this.player != null && !this.playing) {
            this.releasePlayer();
        }
    }

    @Override
    public void stop() {
        this.releasePlayer();
        this.playing = false;
    }

    public void silence() {
        this.stop();
        this.releaseStopped();
    }

    public void playerUpdate(Player player, String event, Object eventData) {
    }

    private void startPlayer(int soundId, int loopCount) {
        try {
            // A failure anywhere here is swallowed; the player field may then hold a player that
            // never started.
            this.player = Manager.createPlayer(new ByteArrayInputStream(Resources.loadBytes(soundId)), "audio/midi");
            this.player.addPlayerListener(this);
            this.player.prefetch();
            VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(75);
            }
            this.player.setLoopCount(loopCount);
            this.player.start();
        } catch (Exception exception) {
        }
    }

    private void releasePlayer() {
        // With no player, the call on null throws and the catch absorbs it, so stop is harmless
        // when nothing plays.
        try {
            this.player.close();
            this.player.deallocate();
        } catch (Exception exception) {
        }
        this.player = null;
    }
}
