import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pauseStopsTheMusicAndResumeGoesOn() throws Exception {
        Phone.toMenu();
        Phone.key(56);
        assertTrue(Phone.music());
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        assertFalse(Phone.music());
        access.startApp();
        Phone.waitFor("music", Phone::music);
        Phone.key(53);
        Phone.waitFor("level list", () -> Storage.getLevelCount() == 2);
    }
}
