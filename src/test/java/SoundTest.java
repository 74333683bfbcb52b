import static org.junit.Assert.assertFalse;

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
        Thread.sleep(1000);
        assertFalse(Phone.music());
        Phone.tap(120, 130);
        Phone.waitFor("music", Phone::music);

        Phone.start();
        Phone.waitFor("sound list", () -> Phone.midlet.state == 2);
        Thread.sleep(100);
        Phone.key(56);
        Phone.command("OK");
        Phone.waitFor("first splash", () -> Phone.midlet.state == 3);
        Phone.key(53);
        Phone.key(53);
        Phone.waitFor("menu", () -> Phone.midlet.state == -1);
        assertFalse(Phone.music());
    }
}
