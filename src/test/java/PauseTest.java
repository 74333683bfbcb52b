import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        Phone.waitFor("game scene", () -> Storage.getLevelCount() == 1);
        Thread.sleep(200);
        // The stage still waits for Continue after the pause.
        Phone.command("Continue");
    }
}
