/*
 * Drives the main menu through Phone's emulated key presses, taps and soft-key commands, then
 * checks the selected row in Storage.menuIndex, the scene number, int slot 3 and whether the music
 * plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void menuMovesAndChooses() throws Exception {
        Phone.toMenu();
        // Key code 50 is KEY_NUM2, and the first row cannot move up, so the index stays 0.
        Phone.key(50);
        assertEquals(0, Storage.menuIndex);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-1);
        assertEquals(1, Storage.menuIndex);
        Phone.key(-5);
        Phone.waitFor("level list", () -> Storage.getScene() == 2);
    }

    @Test
    public void soundEntryStopsAndStartsTheMusic() throws Exception {
        Phone.toMenu();
        assertTrue(Phone.music());
        Phone.tapRow(2);
        Phone.waitFor("music off", () -> !Phone.music());
        // Slot 3 at 1 means sound off; the OK command then chooses the same row again, so the
        // sound goes back on without leaving scene 0.
        assertEquals(1, Storage.getIntSlot(3));
        Phone.command("OK");
        Phone.waitFor("music on", Phone::music);
        assertEquals(0, Storage.getScene());
    }

    @Test
    public void levelListStartsOpenLevelsAndRefusesClosedOnes() throws Exception {
        Phone.toMenu();
        // Levels 1 and 4 are closed, so after the restart level 2 (index 1) is selected and the
        // level list opens on that row.
        Storage.createRecord("OpenLevels").write(new byte[]{0, 2, 2, 0, 2, 2, 2, 2, 2, 2});
        Storage.closeStreams();
        Phone.toMenu();
        Phone.key(56);
        Phone.key(53);
        Phone.waitFor("level list", () -> Storage.getScene() == 2 && Storage.menuIndex == 1);
        Phone.key(56);
        Phone.key(56);
        // Row 3 is closed, so choosing it leaves the scene at 2.
        Phone.key(53);
        assertEquals(2, Storage.getScene());
        Phone.key(50);
        Phone.key(53);
        Phone.waitFor("stage 3", () -> Storage.getScene() == 1 && Storage.getSelectedLevel() == 2);
    }

    @Test
    public void exitQuitsAndSavesTheLanguage() throws Exception {
        Phone.toMenu();
        Phone.tapRow(3);
        Phone.waitFor("quit", () -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
        assertNotNull(Storage.openRecord("settings"));
    }
}
