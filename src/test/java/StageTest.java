import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest {
    @Test
    public void playsAStageLeavesItAndComesBackToIt() throws Exception {
        Phone.toMenu();
        Phone.key(53);
        Phone.waitFor("briefing", () -> Storage.getScene() == 1 && "Stage 1".equals(MessagePanel.savedText.substring(0, 7)));
        Phone.waitFor("music", Phone::music);
        Phone.command("Continue");
        // Stage 1's gates stand at x 20, -21, 60 and 60; four steps right put the player at 48.
        for (int i = 0; i < 4; ++i) {
            Phone.key(54);
        }
        Phone.key(42);
        Phone.waitFor("menu", () -> Storage.getScene() == 0);
        assertEquals(0, Storage.getLevelFlag(6));
        Thread.sleep(100);
        // The score row above the first entry is not a choice.
        Phone.key(50);
        assertEquals(1, Storage.menuIndex);
        Phone.key(53);
        Phone.waitFor("stage held", () -> Storage.getScene() == 1);
        Phone.command("Continue");
        Phone.waitFor("stage done", () -> Storage.getScene() == 0);
        assertEquals(2, Storage.resultScore);
    }

    @Test
    public void gatesScoreWithinTheirWidthAndTheMenuComesBackAfterTheLast() throws Exception {
        Level level = StageTest.loaded();
        Storage.setSelectedLevel(0);
        Storage.setScene(1);
        level.prepare();
        level.enter();
        level.start();
        // 3 s run past the first two gates: x 20 is on the edge of the player's x 0, -21 one past.
        level.tick(3000);
        assertEquals(1, Storage.resultScore);
        level.tick(10000);
        assertTrue(level.isDone());
        assertEquals(0, Storage.getIntSlot(7));
        assertEquals(1, Storage.getScene());
        level.tick(20);
        assertEquals(0, Storage.getScene());
    }

    @Test
    public void gatesMoveBehindTheMenus() throws Exception {
        Level level = StageTest.loaded();
        int[][] pixels = new int[2][240 * 266];
        for (int i = 0; i < 2; ++i) {
            Image image = Image.createImage(240, 266);
            level.drawOverlay(image.getGraphics());
            image.getRGB(pixels[i], 0, 240, 0, 0, 240, 266);
            level.tickBackground(1000);
        }
        assertFalse(Arrays.equals(pixels[0], pixels[1]));
    }

    // Loads all ten stages; the tenth step ends loading.
    private static Level loaded() throws Exception {
        Phone.start();
        Level level = new Level();
        for (int step = 0; step < 9; ++step) {
            assertEquals(1, level.loadStep(step));
        }
        assertEquals(0, level.loadStep(9));
        return level;
    }
}
