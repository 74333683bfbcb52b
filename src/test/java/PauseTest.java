import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pauseStopsTheMusicAndResumeGoesOn() throws Exception {
        Phone.toMenu();
        assertTrue(Phone.music());
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        assertFalse(Phone.music());
        access.startApp();
        Phone.waitFor("music", Phone::music);
        Phone.key(53);
        Phone.waitFor("game scene", () -> Storage.getScene() == 1);
        Thread.sleep(200);
        // The stage still waits for Continue after the pause.
        Phone.command("Continue");
        // Closed while paused, the game still saves its settings.
        access.pauseApp();
        Phone.start();
        assertNotNull(Storage.openRecord("settings"));
        // A quick pause and resume on the sound list leaves one game loop running.
        Phone.waitFor("sound list", () -> Phone.midlet.state == 2);
        access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        access.startApp();
        Thread.sleep(200);
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.toString(stack).contains("GameMIDlet.run")).count());
    }
}
