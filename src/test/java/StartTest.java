/*
 * Starts the app on an empty store, picks a language, then restarts and checks that the sound list
 * (state 2) comes up with the same German string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunChoosesTheLanguageAndLaterRunsKeepIt() throws Exception {
        Phone.start();
        assertNull(Storage.openRecord("settings"));
        Phone.waitFor("language list", () -> Phone.midlet.state == 1 && Phone.shown("OK") != null);
        Phone.key(56);
        Phone.command("Wählen");
        Phone.waitFor("sound list", () -> Phone.midlet.state == 2);
        assertEquals("Ton", Resources.getString(86));
        // The restart awaits only state 2, never the language list, and string 86 must still read
        // "Ton".
        Phone.start();
        Phone.waitFor("sound list", () -> Phone.midlet.state == 2);
        assertEquals("Ton", Resources.getString(86));
    }
}
