import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

/**
 * The game in MicroEmulator without a window, played through its Display as the emulator hands
 * it events.
 */
final class Phone {
    static GameMIDlet midlet;

    // Starts the game; a later call closes it as the emulator does and starts it anew on the same
    // record stores.
    static void start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[]{"--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "EAS3D"});
        } else {
            if (MIDletBridge.getMIDletContext(midlet) != null) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            }
            ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        GameMIDlet old = midlet;
        Phone.waitFor("the game", () -> GameMIDlet.getInstance() != old);
        midlet = GameMIDlet.getInstance();
    }

    // Goes through the language list (on a first run) and the sound list (sound on) and skips the
    // splash pictures to the menu.
    static void toMenu() throws Exception {
        Phone.start();
        // A list takes keys once its command is shown.
        Phone.waitFor("language or sound list", () -> (midlet.state == 1 || midlet.state == 2) && Phone.shown("OK") != null);
        if (midlet.state == 1) {
            Phone.key(53);
            Phone.waitFor("sound list", () -> midlet.state == 2 && Phone.shown("OK") != null);
        }
        Phone.key(53);
        Phone.waitFor("splash", () -> midlet.state == 3);
        Phone.key(53);
        Phone.key(53);
        Phone.waitFor("menu", () -> midlet.state == -1 && Storage.getScene() == 0);
        Thread.sleep(100);
    }

    static void key(int keyCode) throws Exception {
        midlet.display.keyPressed(keyCode);
        Thread.sleep(100);
    }

    static void tap(int x, int y) throws Exception {
        midlet.display.pointerPressed(x, y);
        Thread.sleep(100);
    }

    // Taps the middle of a list row, found as MessagePanel finds it.
    static void tapRow(int row) throws Exception {
        int y = 0;
        while (MessagePanel.hitTest(120, y) != row) {
            ++y;
        }
        Phone.tap(120, y);
    }

    // Chooses the shown command with this label, as its soft key does, once it is shown and the
    // scene that shows it has had a frame to become current.
    static void command(String label) throws Exception {
        Command[] command = new Command[1];
        Phone.waitFor("command " + label, () -> (command[0] = Phone.shown(label)) != null);
        Thread.sleep(100);
        midlet.display.commandAction(command[0], midlet.display);
        Thread.sleep(100);
    }

    // The command with this label that the game shows, or null (also before the emulator has made
    // the game's Display current).
    static Command shown(String label) {
        DisplayableUI current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI();
        for (Object ui : current == null ? new Vector() : current.getCommandsUI()) {
            if (((CommandUI)ui).getCommand().getLabel().equals(label)) {
                return ((CommandUI)ui).getCommand();
            }
        }
        return null;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    static boolean music() throws Exception {
        Field field = MidiPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player)field.get(midlet.sound);
        return player != null && player.getState() == Player.STARTED;
    }
}
