/**
 * Applies the open-level states read at start.
 */
public final class LevelLoader {
    // The controller picks the level to select: the selected one when open, else the first open.
    public static void applyOpenLevels(byte[] openLevels, AppController controller) {
        int[] states = new int[openLevels.length];
        for (int i = 0; i < states.length; ++i) {
            states[i] = openLevels[i];
        }
        Storage.setSelectedLevel(controller.selectOption(Storage.getSelectedLevel(), states, null));
    }
}
