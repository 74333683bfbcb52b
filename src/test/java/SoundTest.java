/*
 * Checks when the music starts across the first-run lists and splash pictures, and that choosing
 * sound off keeps it silent up to the menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
    @Test
    public void musicPlaysFromTheSecondSplashOnlyWithSoundOn() throws Exception {
        Phone.start();
        Phone.waitFor("language list", () -> Phone.midlet.state == 1);
        Thread.sleep(100);
        Phone.tapRow(0);
        Phone.waitFor("sound list", () -> Phone.midlet.state == 2);
        Thread.sleep(100);
        Phone.key(53);
        Phone.waitFor("first splash", () -> Phone.midlet.state == 3);
        long start = System.currentTimeMillis();
        Thread.sleep(500);
        assertFalse(Phone.music());
        // A tap skips the first picture's 2 s; the second starts the music.
        Phone.tap(120, 130);
        Phone.waitFor("music", Phone::music);
        assertTrue(System.currentTimeMillis() - start < 1900);

        Phone.start();
        Phone.waitFor("sound list", () -> Phone.midlet.state == 2);
        Thread.sleep(100);
        // The language is saved now, so the sound list comes first; key 8 moves to the second row,
        // which this test expects to be sound off.
        Phone.key(56);
        Phone.command("OK");
        Phone.waitFor("first splash", () -> Phone.midlet.state == 3);
        Phone.key(53);
        Phone.key(53);
        Phone.waitFor("menu", () -> Phone.midlet.state == -1);
        assertFalse(Phone.music());
    }
}
